package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

/**
 * OK of a full resync error: the screen closes only while a policy update is required.
 */
final class FullSyncDismissListener implements DialogInterface.OnClickListener {
	final FullSync sync;

	FullSyncDismissListener(FullSync sync) {
		this.sync = sync;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyHandler.policyUpdateRequired)
			sync.finish();
	}
}
