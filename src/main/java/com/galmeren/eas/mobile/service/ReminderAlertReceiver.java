package com.galmeren.eas.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.reminder.TaskReminders;

/**
 * Receives the reminder alarms. CalendarReminderManager arms "CAL_REM" and TaskReminders arms
 * "TASK_REM", each with the account's email in EMAIL (a task alarm also carries its SERVERID);
 * the alarm is handed back to the scheduler that armed it, which shows the due reminders and arms
 * the next alarm of the account.
 */
public class ReminderAlertReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String email = intent.getStringExtra("EMAIL");
		if (email == null)
			return;
		if ("CAL_REM".equals(intent.getAction())) {
			CalendarReminderManager.getInstance(context.getApplicationContext()).displayNextReminder(email);
		} else if ("TASK_REM".equals(intent.getAction())) {
			TaskReminders.getInstance(context.getApplicationContext()).refreshReminders(intent.getStringExtra("SERVERID"), email);
		}
	}
}
