/*
 * Broadcast receiver that finishes the activity it was built with and clears
 * ScheduleManager.monthSet. It does this on every broadcast it receives and never reads the
 * intent.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.util.ScheduleManager;

final class ProviderFinishReceiver extends BroadcastReceiver {
	final Activity list;

	ProviderFinishReceiver(Activity providerList) {
		super();
		this.list = providerList;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		list.finish();
		ScheduleManager.monthSet = false;

	}

}
