package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

/**
 * Cancel of the full resync question: nothing is changed; the dialog closes itself.
 */
final class FullSyncNoOpListener implements DialogInterface.OnClickListener {
	final FullSync sync;

	FullSyncNoOpListener(FullSync sync) {
		this.sync = sync;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
