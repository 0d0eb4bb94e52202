package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

/**
 * OK of a Help message dialog: closes the dialog.
 */
final class HelpDismissListener implements DialogInterface.OnClickListener {
	final Help owner;

	HelpDismissListener(Help owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
