/*
 * Dialog button handler that closes the settings activity only when
 * PolicyHandler.policyUpdateRequired is set; otherwise pressing the button leaves the screen open.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class AccountSettingsDoneListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;

	AccountSettingsDoneListener(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		if (PolicyHandler.policyUpdateRequired)
			this.settings.finish();
	}
}
