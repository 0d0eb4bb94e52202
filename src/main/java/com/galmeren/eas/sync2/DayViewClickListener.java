/*
 * Handles the OK button of the alert built by SyncController.showSyncError, whose title arrives
 * here as action. With no policy update pending and action DayView, it reads the Calendar row's
 * INIT_SYNC value for HashUtil.key and converts it through TimeZoneHelper. It stores one month
 * before that date as ScheduleManager.daySelection in yyyyMMdd plus T000000Z form, then opens
 * CalendarDayView for result code 1. With a policy update pending it finishes the activity
 * instead, and any other action does nothing.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

final class DayViewClickListener implements DialogInterface.OnClickListener {
	final SyncController owner;
	final String action;

	DayViewClickListener(SyncController owner, String action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (!PolicyHandler.policyUpdateRequired) {
			if (action.equals("DayView")) {
				// Derive the calendar cache date from the calendar's initial sync date
				SyncKeyStore sk = new SyncKeyStore(owner.activity
						.getApplicationContext());
				try {
					Cursor c = sk.getSyncKeys(HashUtil.key);
					// If several Calendar rows exist the last one read wins. If there are none,
					// initSyncDate keeps its previous value: empty at first, null after an earlier
					// conversion.
					if (c.moveToFirst()) {
						do {
							String coll = c
									.getString(c
											.getColumnIndexOrThrow("COLLECTION_NAME"));
							if (coll.equals("Calendar")) {
								owner.initSyncDate = c.getString(c
										.getColumnIndexOrThrow("INIT_SYNC"));
							}
						} while (c.moveToNext());
					}
					c.close();
					StringBuilder sbuf = new StringBuilder();
					sbuf.append("GMT initSyncDate:" + owner.initSyncDate);
					// A null or empty value skips the conversion, so daySelection keeps its
					// previous value and the day view still opens.
					if (owner.initSyncDate != null
							&& !owner.initSyncDate.equals("")) {
						owner.initSyncDate = TimeZoneHelper.getInstance(
								owner.appContext).formatTimeWithBase(
								TimeZoneHelper.getInstance(owner.appContext)
										.parseMillis(owner.initSyncDate),
								false, owner.initSyncDate);
						StringBuilder sbuf2 = new StringBuilder();
						sbuf2.append("Local initSyncDate:" + owner.initSyncDate);
						owner.syncCalendar = Calendar.getInstance();
						// The converted string must start with eight digits as yyyyMMdd. A shorter
						// or non-numeric prefix throws before daySelection is touched and is
						// caught below.
						owner.year = Integer.parseInt(owner.initSyncDate
								.substring(0, 4));
						owner.month = Integer.parseInt(owner.initSyncDate
								.substring(4, 6));
						owner.month = owner.month - 1;
						owner.day = Integer.parseInt(owner.initSyncDate
								.substring(6, 8));
						owner.syncCalendar.set(owner.year, owner.month,
								owner.day);
						// Calendar.add steps back one month and clamps the day. Month digits 01
						// give index 0, and stepping back gives index 11 of the previous year,
						// written as 12. Day 31 of month 03 becomes the last day of February.
						owner.syncCalendar.add(Calendar.MONTH, -1);
						ScheduleManager.daySelection = "";
						ScheduleManager.daySelection += owner.syncCalendar
								.get(Calendar.YEAR);
						owner.month = owner.syncCalendar.get(Calendar.MONTH);
						owner.month = owner.month + 1; // calendar month is
														// zero-based
						if (owner.month < 10) {
							ScheduleManager.daySelection += "0";
						}
						ScheduleManager.daySelection += owner.month;
						owner.day = owner.syncCalendar.get(Calendar.DATE);
						if (owner.day < 10) {
							ScheduleManager.daySelection += "0";
						}
						ScheduleManager.daySelection += owner.day;
						ScheduleManager.daySelection += "T000000Z";
						StringBuilder sbuf3 = new StringBuilder();
						sbuf3.append("StringUtil.iCalendarCacheDate::"
								+ ScheduleManager.daySelection);
						// Clearing these shared owner fields means a later read that finds no
						// Calendar row skips the conversion instead of reusing this value.
						owner.initSyncDate = null;
						owner.syncCalendar = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					sk.closeDatabase();
				}
				// scheduleSet is raised and the day view opened even when no date was derived; it
				// receives ScheduleManager.dateKey, not daySelection.
				ScheduleManager.scheduleSet = true;
				Intent intent = new Intent(owner.appContext,
						CalendarDayView.class);
				intent.putExtra("DAY_VIEW_DATE",
						ScheduleManager.dateKey);
				owner.activity.startActivityForResult(intent, 1);
			}
		} else {
			owner.activity.finish();
		}
	}
}
