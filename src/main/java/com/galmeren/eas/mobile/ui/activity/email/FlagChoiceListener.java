package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FlagChoiceListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;

	FlagChoiceListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(DialogInterface dialog, int which) {
		/**
		 * check on what position has been clicked on and update the mail object
		 * accordingly.
		 */
		AlertDialog pwdDialog = (AlertDialog) dialog;
		// Rows map to flags as 0 to 2, 1 to 1 and 2 to 0; no checked row (-1) leaves the flag
		// unchanged.
		switch (pwdDialog.getListView().getCheckedItemPosition()) {
		case 0:
			mail.mail.setFlag(2);
			break;
		case 1: 
			mail.mail.setFlag(1);
			break;
		case 2:
			mail.mail.setFlag(0);
			break;
		}
	}
}
