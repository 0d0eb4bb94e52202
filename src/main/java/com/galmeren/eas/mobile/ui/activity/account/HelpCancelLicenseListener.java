package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

/**
 * Cancel in the unlicensed dialog of Help: closes the dialog, nothing is bought.
 */
final class HelpCancelLicenseListener implements DialogInterface.OnClickListener {
	final Help owner;

	HelpCancelLicenseListener(Help owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
