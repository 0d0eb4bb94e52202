/*
 * Home-screen widget provider that opens the contact list when the widget is tapped. onUpdate
 * draws each widget instance with a Contacts title, an icon and an account label, and makes a tap
 * send a broadcast back to this class. onReceive catches that broadcast and scans the accounts
 * table into the static HashUtil.key. It starts ContactList only if some account qualified. Both
 * scans pick the account the same way the calendar widget does.
 */
package com.galmeren.eas.mobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.util.HashUtil;

public class ContactsViewWidget extends AppWidgetProvider {

	/**
	 * Same string as EmailViewWidget.clickAction, which this class uses for both the pending
	 * intent and the receive check, so either name matches the broadcast.
	 */
	public static String clickAction = "com.galmeren.eas.mobile.widget.ONCLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(EmailViewWidget.clickAction)) {
			boolean flgAccountEntered = false;
			try {
				RecordDatabase easDataStore = new RecordDatabase(context);
				String[] field = { "EMAIL", "ISDEFAULT" };
				// Reset before the scan so that, when no row qualifies, no earlier account remains
				// in the static key.
				HashUtil.key = "";
				Cursor c = null;
				try {
					c = easDataStore.queryRecords(
							"DB_EAS_ACCOUNTSLIST", field);
					if (c.moveToFirst()) {
						do {
							String id = c.getString(c
									.getColumnIndex("EMAIL"));
							int isDefaultEmail = c.getInt(c
									.getColumnIndex("ISDEFAULT"));
							// A qualifying row with ISDEFAULT 1 ends the scan; otherwise the last
							// qualifying row wins. For example, rows a (0), b (0) leave the key as
							// b.
							if (id.length() > 0) {
								// entries with a unit separator after the first character are skipped
								int sep = id.indexOf('\u001F');
								if (sep <= 0) {
									flgAccountEntered = true;
									HashUtil.key = id;
									if (isDefaultEmail == 1)
										break;
								}
							}
						} while (c.moveToNext());
					}
				} catch (Exception ex1) {
					ex1.printStackTrace();
				} finally {
					// The finally block releases the cursor and database even when reading throws;
					// errors are only printed, and the flag keeps what it reached.
					if (c != null)
						c.close();
					easDataStore.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}

			// With no qualifying account the tap starts nothing.
			if (flgAccountEntered) {
				Intent search = new Intent(context, ContactList.class);
				Bundle extras = new Bundle();
				// Opens the list unfiltered: no search, with an empty query.
				extras.putBoolean("SEARCH", false);
				extras.putString("QUERY", "");
				search.putExtras(extras);
				// The receiver context is not an activity, so a new task is required to start one.
				search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				EASSync.flgMenuShown = false;
				context.startActivity(search);
			}
		}
		// Forwarded so that AppWidgetProvider still routes update broadcasts to onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.common_widget_layout);
			Intent appIntent = new Intent(context, ContactsViewWidget.class);
			appIntent.setAction(EmailViewWidget.clickAction);
			// Request code 0 with an identical intent makes all instances share one PendingIntent,
			// which FLAG_UPDATE_CURRENT refreshes.
			PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0,
					appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.fullWidget, clickIntent);
			String showTitle = "Contacts";
			updateViews.setTextViewText(R.id.widgetTitle, showTitle);
			updateViews.setImageViewResource(R.id.widgetIcon,
					R.drawable.contacts_30x30);
			// Reselects the account for each widget id without clearing HashUtil.key and without
			// skipping empty EMAIL values, so with no rows the label shows the key's prior value.
			RecordDatabase easDataStore = new RecordDatabase(context);
			String[] field = { "EMAIL", "ISDEFAULT" };
			Cursor c = null;
			try {
				c = easDataStore.queryRecords("DB_EAS_ACCOUNTSLIST",
						field);
				if (c.moveToFirst()) {
					do {
						String id = c.getString(c
								.getColumnIndex("EMAIL"));
						int isDefaultEmail = c.getInt(c
								.getColumnIndex("ISDEFAULT"));
						int sep = id.indexOf('\u001F');
						if (sep <= 0) {
							HashUtil.key = id;
							if (isDefaultEmail == 1)
								break;
						}
					} while (c.moveToNext());
				}
			} catch (Exception ex1) {
				ex1.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				easDataStore.close();
			}
			// Keys assigned in this loop never have a separator past index 0; a key that does came
			// from elsewhere and gets an empty label.
			int sep = HashUtil.key.indexOf('\u001F');
			if (sep <= 0)
				updateViews.setTextViewText(R.id.widgetEmail, HashUtil.key);
			else
				updateViews.setTextViewText(R.id.widgetEmail, "");
			appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
