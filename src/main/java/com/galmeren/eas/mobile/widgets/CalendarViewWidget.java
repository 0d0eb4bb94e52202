/*
 * Home-screen widget provider that opens a calendar screen when the widget is tapped. onUpdate
 * draws each widget instance with a title, an icon and an account label, and attaches a broadcast
 * back to this class. onReceive handles that broadcast: it picks an account from the accounts
 * table into the shared static HashUtil.key. If an account qualifies, it then starts the day, week
 * or month view stored in preferences. Both methods read the same table and use nearly the same
 * selection rule.
 */
package com.galmeren.eas.mobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarWeekView;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

public class CalendarViewWidget extends AppWidgetProvider {

	/**
	 * All three widget classes declare this same string, so the check in onReceive against
	 * EmailViewWidget.clickAction matches the broadcast from this class's own pending intent.
	 */
	public static String clickAction = "com.galmeren.eas.mobile.widget.ONCLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(EmailViewWidget.clickAction)) {
			boolean flgAccountEntered = false;
			try {
				RecordDatabase easDataStore = new RecordDatabase(context);
				String[] field = { "EMAIL", "ISDEFAULT" };
				// Cleared before the scan so that no earlier account is left in the static key
				// when no row qualifies.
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
							// The scan stops at the first qualifying row with ISDEFAULT 1;
							// otherwise the last qualifying row wins. For example, rows a (0), b
							// (1), c (0) leave the key as b.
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
					// Closed in finally so the cursor and database are released even when reading
					// fails partway through; query errors are only printed.
					if (c != null)
						c.close();
					easDataStore.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}

			// When no row qualified, the tap starts nothing and only reaches super.onReceive.
			if (flgAccountEntered) {
				SharedPreferences prefs = context.getSharedPreferences(
						"CALENDAR_VIEW", 0);
				// Stored view code: 202 selects the week view, 203 the month view, and 0 (the
				// default when unset) or any other value the day view.
				int viewIndex = prefs.getInt("VIEW", 0);
				Intent calendar;
				if (viewIndex == 202) {
					calendar = new Intent(context, CalendarWeekView.class);
				} else if (viewIndex == 203) {
					calendar = new Intent(context, CalendarMonthView.class);
					// Only the month path refreshes CalendarCache before the activity starts.
					CalendarCache.refreshCache();
				} else {
					calendar = new Intent(context, CalendarDayView.class);
				}
				// A receiver's context is not an activity, so the new-task flag is required to
				// start an activity from here.
				calendar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The date key is built only when empty, so an already built key is passed
				// unchanged as DAY_VIEW_DATE.
				if (ScheduleManager.dateKey.length() == 0)
					ScheduleManager.buildDateKey();
				EASSync.flgMenuShown = false;
				calendar.putExtra("FROM_WIDGET", true);
				calendar.putExtra("DAY_VIEW_DATE", ScheduleManager.dateKey);
				context.startActivity(calendar);
			}
		}
		// Always forwarded so that AppWidgetProvider still dispatches standard widget broadcasts,
		// such as updates, to onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.common_widget_layout);
			Intent appIntent = new Intent(context, CalendarViewWidget.class);
			appIntent.setAction(clickAction);
			// Request code 0 and an identical intent mean every instance shares one PendingIntent;
			// FLAG_UPDATE_CURRENT refreshes that shared one.
			PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0,
					appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.fullWidget, clickIntent);
			String showTitle = "Calendar";
			updateViews.setTextViewText(R.id.widgetTitle, showTitle);
			updateViews.setImageViewResource(R.id.widgetIcon,
					R.drawable.calendar_30x30);
			// The account is reselected for each widget id. HashUtil.key is not cleared here and
			// empty EMAIL values also qualify, so with no qualifying row the label keeps the key's
			// earlier value.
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
			// This loop only assigns keys with sep <= 0, so a separator past index 0 means the key
			// came from elsewhere; the label is then left empty.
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
