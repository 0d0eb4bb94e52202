package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of MenuGrid, AlertStatus and ProgressView. Turning the screen off counts
 * as a pause, so MenuGrid and AlertStatus run their PIN timeout check on the next resume.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final Activity screen;

	ScreenReceiver(Activity screen) {
		this.screen = screen;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			EASSync.flgOnPause = true;
			if (screen instanceof MenuGrid) {
				((MenuGrid) screen).resumeCheck = true;
			} else if (screen instanceof AlertStatus) {
				((AlertStatus) screen).firstResume = true;
			}
		}
	}
}
