package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Screen on/off receiver of the task screens. Turning the screen off counts as a pause, so the
 * screen runs its PIN timeout check on the next resume (TaskRecurrenceTypes as a first resume, TaskExpList as a pending check).
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	final Activity screen;

	ScreenStateReceiver(Activity screen) {
		this.screen = screen;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			EASSync.flgOnPause = true;
			if (screen instanceof TaskRecurrenceTypes) {
				((TaskRecurrenceTypes) screen).firstResume = true;
			} else if (screen instanceof TaskExpList) {
				((TaskExpList) screen).pinCheckPending = true;
			}
		}
	}
}
