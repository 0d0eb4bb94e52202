package com.galmeren.eas.mobile.service;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.calendar.CalendarSyncTask;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Vector;

/**
 * After the device's time zone changed: drops the time zone data and the cached calendar so both
 * are built again in the new zone, then rebuilds the reminders of the account (of every account
 * when none is given) in the new zone, which re-arms the next one.
 */
final class CalendarResetTask implements Runnable {
	final PingService service;
	final String accountId;

	CalendarResetTask(PingService service, String accountId) {
		this.service = service;
		this.accountId = accountId;
	}

	@Override
	public final void run() {
		try {
			ScheduleManager.scheduleText = "";
			ScheduleManager.hourList = null;
			ScheduleManager.syncType = "";
			TimeZoneHelper.instance = null;
			TimeZoneHelper.getInstance(PingService.application).ensureTimeZoneData();
			CalendarCache.refreshCache();
			ScheduleManager.directPushEnabled = true;
			Vector accounts = new Vector();
			if (accountId != null && accountId.length() > 0)
				accounts.addElement(accountId);
			else
				accounts = AccountSyncThread.listAccounts(service);
			for (int i = 0; i < accounts.size(); i++)
				new CalendarSyncTask(CalendarReminderManager.getInstance(PingService.application), (String) accounts.elementAt(i)).run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
