/*
 * Closes the advanced settings screen on any broadcast it receives, clears
 * ScheduleManager.monthSet and turns a menu counter of 3 into 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class AdvancedReceiver extends BroadcastReceiver {
	final Advanced advanced;

	AdvancedReceiver(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		advanced.finish();
		ScheduleManager.monthSet=false;
		if(EASSync.iMenuCounter==3){EASSync.iMenuCounter=1;}		

	}
}
