/*
 * Click handler for the clear control: it makes the OK button clickable again, then asks for
 * confirmation in an alert dialog whose Yes runs AccountSettingsConfirmClearListener and whose No
 * runs AccountSettingsDismissListener.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

final class AccountSettingsClearListener implements View.OnClickListener {
	final AccountSettings settings;

	AccountSettingsClearListener(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onClick(View view) {
		Button okButton = (Button) this.settings
		.findViewById(R.id.btnAccSetOk);
		// The OK button may be absent from the current layout, so it is only made clickable when
		// it is found.
		if (okButton != null)
			okButton.setClickable(true);
		new AlertDialog.Builder(this.settings)
		.setIcon( android.R.drawable.ic_dialog_alert)
		.setTitle( R.string.title_account_setup)
		.setMessage( R.string.account_clear_alert)
		.setPositiveButton(
				"Yes",
				new AccountSettingsConfirmClearListener(this)
				)
				.setNegativeButton("No",
						new AccountSettingsDismissListener(this))
						.create().show();
	}
}
