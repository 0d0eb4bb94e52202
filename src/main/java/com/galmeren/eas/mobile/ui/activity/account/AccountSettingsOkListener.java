/*
 * Dialog button handler that ends the settings activity with result -1 (RESULT_OK), the same exit
 * the Back key takes in AccountSettingsKeyListener.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class AccountSettingsOkListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;

	AccountSettingsOkListener(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.settings.setResult(-1);
		this.settings.finish();
	}
}
