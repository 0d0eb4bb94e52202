package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;

/**
 * "Validate license" button of Help: opens LicenseValidate, which checks the license by e-mail.
 */
final class HelpLicenseClickListener implements View.OnClickListener {
	final Help owner;

	HelpLicenseClickListener(Help owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.startActivity(new Intent(owner, LicenseValidate.class));
	}
}
