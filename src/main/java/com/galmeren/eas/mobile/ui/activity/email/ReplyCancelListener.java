/*
 * "No" handler of the elapsed-meeting dialog. It cancels the dialog that ReplyClickListener stored
 * in ReadMail.dialog and leaves the mail open.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class ReplyCancelListener implements android.content.DialogInterface.OnClickListener {
	final ReplyClickListener parent;

	ReplyCancelListener(ReplyClickListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		parent.mail.dialog.cancel();
	}
}
