/*
 * Broadcast receiver that finishes the reminder view when its broadcast arrives, then clears the
 * shared monthSet flag. It resets iMenuCounter from 3 to 1 and leaves any other counter value as
 * it is.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * receives message to wrap up
 */
final class ReminderFinishReceiver extends BroadcastReceiver {

	final TaskReminderView owner;

	ReminderFinishReceiver(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.finish();
		ScheduleManager.monthSet = false;
		if(EASSync.iMenuCounter == 3)EASSync.iMenuCounter = 1;
	}
}
