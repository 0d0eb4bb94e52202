/*
 * Dialog button for the auto-sync settings that closes the screen only while
 * PolicyHandler.policyUpdateRequired is set. Otherwise the screen stays open.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class FinishAutoSyncClickListener implements
		DialogInterface.OnClickListener {
	final AutoSyncSettings autoSyncSettings;

	FinishAutoSyncClickListener(AutoSyncSettings settings) {
		this.autoSyncSettings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyHandler.policyUpdateRequired) {
			autoSyncSettings.finish();
		}
	}
}
