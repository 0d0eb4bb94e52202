package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * Row tap in the send options list. The list keeps the checked row; Set (ReplyModeClickListener)
 * takes it over, so a tap alone changes nothing.
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	CloseDialogListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
