package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/**
 * Buy in the unlicensed dialog of Help. Rows 0 and 1 buy the monthly and yearly subscription,
 * row 2 (or no row) the one-time product; the result goes to Help's purchase listener.
 */
final class HelpBuyLicenseListener implements DialogInterface.OnClickListener {
	final Help owner;

	HelpBuyLicenseListener(Help owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
		// Without a billing helper (setup not finished) nothing can be bought.
		if (owner.licenseChecker != null) {
			if (checked != null && checked.get(0))
				owner.licenseChecker.b(owner, "eas_subv3_m_2013", owner.licenseCheckerCallback, "");
			else if (checked != null && checked.get(1))
				owner.licenseChecker.b(owner, "eas_subv3_a_2013", owner.licenseCheckerCallback, "");
			else
				owner.licenseChecker.a(owner, "inappv3_2013", owner.licenseCheckerCallback, "");
		}
		dialog.dismiss();
	}
}
