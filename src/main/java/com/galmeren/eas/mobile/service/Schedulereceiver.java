package com.galmeren.eas.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarms SyncScheduler, sync.SyncManager and PingService arm (the account id rides
 * in the intent's type and category), and of the system's boot, date and time zone broadcasts.
 * Each is handed to PingService as the action it handles.
 */
public class Schedulereceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, PingService.class);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			service.setAction("BOOT_COMPLETED");
		} else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
			// Schedules depend on the day of the week, so every account is scheduled again.
			Intent reminders = new Intent(context, PingService.class);
			reminders.setAction("REMINDER_DATE_CHANGED");
			context.startService(reminders);
			service.setAction("SCHEDULER");
			service.putExtra("DATE_CHANGED", true);
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			service.setAction("RESET_CALENDAR_TIMEZONE");
		} else {
			// The account alarms: CALL_PING pings now, the plain alarm runs the schedule.
			service.setAction("CALL_PING".equals(action) ? "CALL_PING" : "SCHEDULER");
			service.putExtra("EMAIL", intent.getType());
		}
		context.startService(service);
	}
}
