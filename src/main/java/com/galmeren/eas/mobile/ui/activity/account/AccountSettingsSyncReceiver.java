/*
 * Broadcast receiver that closes the settings activity on any broadcast it gets, resets
 * ScheduleManager.monthSet to false, and moves EASSync.iMenuCounter from 3 back to 1 while leaving
 * other values as they are.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class AccountSettingsSyncReceiver extends BroadcastReceiver {
	final AccountSettings settings;

	AccountSettingsSyncReceiver(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onReceive(Context context, Intent intent) {
		this.settings.finish();
		ScheduleManager.monthSet = false;
		if (EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}
}
