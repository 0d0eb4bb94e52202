/*
 * "Yes" handler of the elapsed-meeting dialog. It repeats ReplyClickListener's direct path:
 * unregister the finish receiver, ignoring failure, set state 3 and close the mail.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class ReplyConfirmListener implements DialogInterface.OnClickListener {
	final ReplyClickListener parent;

	ReplyConfirmListener(ReplyClickListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			parent.mail.unregisterReceiver(parent.mail.finishReceiver);
		} catch (Exception e) {
			
		}
		ReadMail.state = 3;
		ReadMail.closeMail(parent.mail);
	}
}
