package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * Cancel of the priority dialog: closes it and keeps the priority.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	DialogDismissListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
