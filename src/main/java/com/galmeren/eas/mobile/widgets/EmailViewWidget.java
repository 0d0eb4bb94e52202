/*
 * Home-screen widget provider that opens the mail screens when the widget is tapped. onUpdate
 * draws each instance with an Email title, an icon and an account label, and makes a tap broadcast
 * back to this class. onReceive then scans the accounts table into the static HashUtil.key. It
 * starts EmailFolders when a usable account exists, or MessageList when only a non-empty unusable
 * entry was found. Unlike the other two widgets, both scans here also keep rows whose EMAIL has
 * the separator past index 0, and the label shows the text before that separator.
 */
package com.galmeren.eas.mobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.email.activity.MessageList;
import com.galmeren.eas.util.HashUtil;

public class EmailViewWidget extends AppWidgetProvider {

	/**
	 * The calendar and contacts widgets compare against this field too; all three classes hold the
	 * same string.
	 */
	public static String clickAction = "com.galmeren.eas.mobile.widget.ONCLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(clickAction)) {
			boolean flgAccountEntered = false;
			try {
				RecordDatabase easDataStore = new RecordDatabase(context);
				String[] field = { "EMAIL", "ISDEFAULT" };
				// Cleared first, so after a scan over no rows the key is empty and nothing is
				// launched.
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
							// The first qualifying row sets flgAccountEntered, after which the
							// fallback below stops updating the key. A qualifying row with
							// ISDEFAULT 1 ends the scan.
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
							// until a usable account is found, keep the latest entry
							if (!flgAccountEntered)
								HashUtil.key = id;
						} while (c.moveToNext());
					}
				} catch (Exception ex1) {
					ex1.printStackTrace();
				} finally {
					// Released in finally even when reading throws; errors are only printed and
					// the key keeps what the scan had reached.
					if (c != null)
						c.close();
					easDataStore.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			// The key and the flag together pick the screen. With one row whose EMAIL has the
			// separator at index 3, the flag stays false and the key is non-empty, so MessageList
			// opens. With no rows, or an empty EMAIL as the last row, nothing starts.
			if (HashUtil.key.length() > 0 && flgAccountEntered) {
				Intent widgetEMail = new Intent(context, EmailFolders.class);
				// The receiver context is not an activity, so the new-task flag is required here.
				widgetEMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				EASSync.flgMenuShown = false;
				context.startActivity(widgetEMail);
			} else if (HashUtil.key.length() > 0) {
				Intent widgetEMail = new Intent(context, MessageList.class);
				widgetEMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				EASSync.flgMenuShown = false;
				context.startActivity(widgetEMail);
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
			Intent appIntent = new Intent(context, EmailViewWidget.class);
			appIntent.setAction(clickAction);
			// Request code 0 with an identical intent gives every instance one shared
			// PendingIntent, refreshed by FLAG_UPDATE_CURRENT.
			PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0,
					appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.fullWidget, clickIntent);
			String showTitle = "Email";
			updateViews.setTextViewText(R.id.widgetTitle, showTitle);
			updateViews.setImageViewResource(R.id.widgetIcon,
					R.drawable.email_30x30);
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
						// Every row overwrites the key, so without a qualifying ISDEFAULT 1 row
						// the last row's EMAIL is shown, whether or not it qualifies.
						HashUtil.key = id;
					} while (c.moveToNext());
				}
			} catch (Exception ex1) {
				ex1.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				easDataStore.close();
			}
			// When the separator sits past index 0, the label shows only the part before it; for
			// example, a key with the separator at index 5 shows its first five characters.
			int sep = HashUtil.key.indexOf('\u001F');
			if (sep <= 0)
				updateViews.setTextViewText(R.id.widgetEmail, HashUtil.key);
			else
				updateViews.setTextViewText(R.id.widgetEmail,
						HashUtil.key.substring(0, sep));
			appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
