/*
 * Click handler that ends the duration picker with result 0 (RESULT_CANCELED) and no data, leaving
 * its stored times unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncDurationCancelListener implements View.OnClickListener {
	final SyncDuration duration;

	SyncDurationCancelListener(SyncDuration syncDuration) {
		this.duration = syncDuration;
	}

	public final void onClick(View view) {
		this.duration.setResult(0, null);
		this.duration.finish();
	}
}
