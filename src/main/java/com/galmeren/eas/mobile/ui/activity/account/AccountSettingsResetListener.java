/*
 * Dialog button handler that removes the current account from the account SyncManager by its id
 * and then clears the settings fields; the SSL failure dialog uses it as its No answer.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.SyncManager;

final class AccountSettingsResetListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;

	AccountSettingsResetListener(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SyncManager.getInstance().removeAccount(this.settings.context, this.settings.account.getId());
		AccountSettings.clearFields(this.settings);
	}
}
