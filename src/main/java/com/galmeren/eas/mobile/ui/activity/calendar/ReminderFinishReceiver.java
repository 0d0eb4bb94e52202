/*
 * On any broadcast it receives, finishes the reminder view, clears ScheduleManager.monthSet and
 * turns EASSync.iMenuCounter from 3 back to 1; any other counter value is left as it is.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Broadcast Receiver that finishes the reminder view.
 */
final class ReminderFinishReceiver
	extends BroadcastReceiver
{
	final CalendarReminderView reminderView;

	
	ReminderFinishReceiver(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}


	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// The intent's action and extras are not read, so what this does depends only on which
		// intents it is registered for.
		reminderView.finish();
		ScheduleManager.monthSet = false;
		
		if (EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}
	
	

}
