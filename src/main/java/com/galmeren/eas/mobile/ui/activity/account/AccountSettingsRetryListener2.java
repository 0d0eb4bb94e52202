/*
 * Yes handler of the SSL failure dialog: it sets the account's retry count to 1 and then starts
 * again from AccountSettings.fetchVersionInfo.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class AccountSettingsRetryListener2 implements DialogInterface.OnClickListener {
	final AccountSettings settings;

	AccountSettingsRetryListener2(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.settings.account.setRetries(1);
		AccountSettings.fetchVersionInfo(this.settings);
	}
}
