/*
 * Closes the password entry screen when its broadcast arrives, clears ScheduleManager.monthSet and
 * moves EASSync.iMenuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class PasswordEntrySyncReceiver extends BroadcastReceiver {

	final PasswordEntry entry;

	PasswordEntrySyncReceiver(PasswordEntry In1) {
		this.entry = In1;
	}

	public final void onReceive(Context context, Intent intent) {
		this.entry.finish();
		ScheduleManager.monthSet = false;
		// Any other counter value stays as it is.
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
