package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Screen on/off receiver of PinPrompt. Turning the screen off counts as a pause, so the PIN
 * check runs on the next resume.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final PinPrompt prompt;

	ScreenReceiver(PinPrompt prompt) {
		this.prompt = prompt;
	}

	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			EASSync.flgOnPause = true;
		}
	}
}
