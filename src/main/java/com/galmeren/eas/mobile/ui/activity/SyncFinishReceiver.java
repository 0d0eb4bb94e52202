/*
 * On every broadcast, finishes the ProgressView and clears ScheduleManager.monthSet. It also
 * resets EASSync.iMenuCounter from 3 to 1 and leaves every other value unchanged.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.util.ScheduleManager;

final class SyncFinishReceiver extends BroadcastReceiver {

	SyncFinishReceiver(ProgressView progressView) {
		super();
		view = progressView;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		view.finish();
		ScheduleManager.monthSet = false;

		if (EASSync.iMenuCounter == 3) {

			EASSync.iMenuCounter = 1;
		}

	}

	final ProgressView view;
}
