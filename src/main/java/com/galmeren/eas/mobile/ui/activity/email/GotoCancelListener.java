package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * Cancel of "Go to page": closes the dialog.
 */
final class GotoCancelListener implements DialogInterface.OnClickListener {
	final EmailExpList owner;

	GotoCancelListener(EmailExpList owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
