/*
 * Dialog button handler that finishes the day chooser only while
 * PolicyHandler.policyUpdateRequired is set; otherwise the chooser stays open after the dialog
 * closes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class SyncChooseDaysFinishListener implements DialogInterface.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFinishListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		if (PolicyHandler.policyUpdateRequired)
			this.chooser.finish();
	}
}
