/*
 * Broadcast receiver that closes the activity when its broadcast arrives and resets two shared
 * statics: monthSet is cleared, and a menu counter of 3 goes back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class FinishReceiver extends BroadcastReceiver {
	final CalendarEventAddEdit owner;

	FinishReceiver(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {			
		owner.finish();
		ScheduleManager.monthSet = false;
		// Other counter values are left unchanged.
		if (EASSync.iMenuCounter == 3) 
			EASSync.iMenuCounter = 1;
	}
}
