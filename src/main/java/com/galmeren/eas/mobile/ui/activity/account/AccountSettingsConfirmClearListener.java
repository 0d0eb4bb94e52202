/*
 * Yes handler of the clear confirmation: it reaches the settings activity through the clear
 * listener that built the dialog, clears the fields with AccountSettings.clearFields and puts
 * focus back on the server box.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class AccountSettingsConfirmClearListener implements DialogInterface.OnClickListener {
	final AccountSettingsClearListener clearListener;

	AccountSettingsConfirmClearListener(AccountSettingsClearListener accountSettingsClearListener1) {
		this.clearListener = accountSettingsClearListener1;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AccountSettings.clearFields(this.clearListener.settings);
		((EditText) this.clearListener.settings
				.findViewById(R.id.txtAccSetServer)).requestFocus();
	}
}
