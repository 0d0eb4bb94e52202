/*
 * Closes the out-of-office screen when its broadcast arrives, clears ScheduleManager.monthSet and
 * moves EASSync.iMenuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class OofSettingsSyncReceiver extends BroadcastReceiver {

	final OutOfOfficeSettings settings;

	OofSettingsSyncReceiver(OutOfOfficeSettings outofofficesettings) {
		settings = outofofficesettings;
	}

	public final void onReceive(Context context, Intent intent) {
		settings.finish();
		ScheduleManager.monthSet = false;
		// Any other counter value is left unchanged.
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
