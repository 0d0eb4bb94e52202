package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

/**
 * Progress of ComposeEmail's syncs: passes the message code on to the progress screen, and drops
 * it while a restore (cancel) is running.
 */
final class SyncResultHandler extends Handler {
	final ComposeEmail composeEmail;

	SyncResultHandler(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!EASSync.flgRestoring) {
			ProgressView.uiHandler.sendEmptyMessage(msg.what);
		}
	}
}
