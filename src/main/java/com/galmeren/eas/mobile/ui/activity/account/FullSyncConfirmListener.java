package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

/**
 * OK of the full resync question: the resync starts behind the progress screen.
 */
final class FullSyncConfirmListener implements DialogInterface.OnClickListener {
	final FullSync sync;

	FullSyncConfirmListener(FullSync sync) {
		this.sync = sync;
	}

	public final void onClick(DialogInterface dialog, int which) {
		sync.startSync();
	}
}
