package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Set of the send options dialog: the checked row becomes replyMode (onPrepareDialog shows it
 * again next time).
 */
final class ReplyModeClickListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	ReplyModeClickListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		if (position >= 0) {
			composeEmail.replyMode = position;
		}
	}
}
