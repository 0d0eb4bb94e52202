/*
 * Dialog key listener: the Back key sets result -1 (RESULT_OK) and finishes the settings activity.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AccountSettingsKeyListener implements DialogInterface.OnKeyListener {
	final AccountSettings settings;

	AccountSettingsKeyListener(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final boolean onKey(DialogInterface dialog,
                                   int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.settings.setResult(-1);
			this.settings.finish();
		}
		// Returning false leaves the key unconsumed, so the dialog still does its own Back
		// handling as well.
		return false;
	}
}
