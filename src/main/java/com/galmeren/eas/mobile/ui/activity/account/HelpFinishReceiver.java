/*
 * Besides closing Help, resets two static values shared with other screens:
 * ScheduleManager.monthSet becomes false, and EASSync.iMenuCounter drops from 3 to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Remote wipe receiver of Help: the broadcast closes the screen.
 */
final class HelpFinishReceiver extends BroadcastReceiver {
	final Help owner;

	HelpFinishReceiver(Help owner) {
		this.owner = owner;
	}

	public final void onReceive(Context context, Intent intent) {
		this.owner.finish();
		ScheduleManager.monthSet = false;
		// Only the value 3 is reset; any other counter value, for example 2, stays as it is.
		if (EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}
}
