package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

/**
 * Progress and result of the full resync. Code 145 is the worker's reply when the resync
 * finished, code 0 an error with its text under "errMsg"; every other code is progress and is
 * passed on to the progress screen.
 */
final class FullSyncHandler extends Handler {
	final FullSync sync;

	FullSyncHandler(FullSync sync) {
		this.sync = sync;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 145:
			FullSync.finishSync(sync);
			break;
		case 0:
			// Read by case 9 of onActivityResult once the progress screen is closed.
			sync.syncFailed = true;
			sync.errorMessage = message.getData() != null && message.getData().getString("errMsg") != null
					? message.getData().getString("errMsg") : "";
			sync.finishActivity(9);
			sync.releaseWakeLock();
			break;
		default:
			if (!EASSync.flgRestoring && ProgressView.uiHandler != null)
				ProgressView.uiHandler.sendEmptyMessage(message.what);
			break;
		}
	}
}
