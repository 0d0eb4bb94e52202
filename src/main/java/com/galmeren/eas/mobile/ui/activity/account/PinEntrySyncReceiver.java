/*
 * Closes the PinEntry screen when its broadcast arrives, clears ScheduleManager.monthSet and moves
 * EASSync.iMenuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class PinEntrySyncReceiver extends BroadcastReceiver {

	final PinEntry entry;

	PinEntrySyncReceiver(PinEntry pinentry) {
		entry = pinentry;
	}

	public final void onReceive(Context context, Intent intent) {
		entry.finish();
		ScheduleManager.monthSet = false;
		// Other counter values are left as they are.
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
