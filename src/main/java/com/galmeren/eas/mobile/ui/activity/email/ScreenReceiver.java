package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Screen on/off receiver of the mail screens. Turning the screen off counts as a pause, so the
 * screen runs its PIN timeout check on the next resume.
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
			// the screen's mark that makes its next resume apply the inactivity timeout
			if (screen instanceof SearchMail)
				((SearchMail) screen).wasPaused = true;
			if (screen instanceof ComposeEmail)
				((ComposeEmail) screen).returningFromPause = true;
			if (screen instanceof EmailExpList)
				((EmailExpList) screen).checkPinOnResume = true;
			if (screen instanceof SearchMailList)
				((SearchMailList) screen).pinCheckPending = true;
			if (screen instanceof EmailAttachments)
				((EmailAttachments) screen).firstResume = true;
			if (screen instanceof WebViewDisplay)
				((WebViewDisplay) screen).fromBackground = true;
		}
	}
}
