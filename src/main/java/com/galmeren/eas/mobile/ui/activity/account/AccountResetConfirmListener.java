package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

/**
 * OK of the account reset question raised when the connection data of an account changed: the
 * account is set up again with the new data behind the progress screen (request 33).
 */
final class AccountResetConfirmListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;

	AccountResetConfirmListener(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this.settings, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.settings.getString(R.string.account_reset_info));
		this.settings.startActivityForResult(intent, 33);
		AccountSettings.startAccountThread(this.settings);
	}
}
