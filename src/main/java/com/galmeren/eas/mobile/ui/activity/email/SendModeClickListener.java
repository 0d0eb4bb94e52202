package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * OK of the priority dialog: items 0, 1 and 2 are priorities 1 (high), 3 (normal) and 5 (low),
 * as onPrepareDialog shows them. No checked item leaves the priority unchanged.
 */
final class SendModeClickListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	SendModeClickListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		switch (((AlertDialog) dialog).getListView().getCheckedItemPosition()) {
		case 0:
			composeEmail.priority = 1;
			break;
		case 1:
			composeEmail.priority = 3;
			break;
		case 2:
			composeEmail.priority = 5;
			break;
		}
	}
}
