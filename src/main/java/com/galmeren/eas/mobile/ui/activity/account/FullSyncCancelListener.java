package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

/**
 * Cancel button of the full resync screen: closes it with RESULT_CANCELED.
 */
final class FullSyncCancelListener implements View.OnClickListener {
	final FullSync sync;

	FullSyncCancelListener(FullSync sync) {
		this.sync = sync;
	}

	public final void onClick(View view) {
		try {
			sync.unregisterReceiver(sync.screenReceiver);
		} catch (Exception e) {
		}
		sync.setResult(0);
		sync.finish();
	}
}
