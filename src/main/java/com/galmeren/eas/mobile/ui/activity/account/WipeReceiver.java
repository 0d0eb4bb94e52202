/*
 * Receiver that closes OutOfOfficeDatePicker and resets the shared ScheduleManager month flag and
 * the EASSync menu counter.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class WipeReceiver extends BroadcastReceiver {

	final OutOfOfficeDatePicker picker;

	WipeReceiver(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onReceive(final Context ctx, final Intent intent) {
		/* Close the current activity */
		this.picker.finish();
		// Still runs after finish, since finish only schedules the close.
		ScheduleManager.monthSet = false;
		/* Reset menu counter */
		if (EASSync.iMenuCounter == 3) {
			// Only a counter of 3 is reset to 1.
			EASSync.iMenuCounter = 1;
		}
	}
}
