/*
 * On click, unregisters the ReadMail finish receiver, sets the static ReadMail.state to 3 and
 * closes the mail through ReadMail.closeMail. A meeting whose start is not after inviteTime, equal
 * times included, first needs a Yes in a confirm dialog. ReplyConfirmListener and
 * ReplyCancelListener handle that dialog's answers.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

final class ReplyClickListener implements android.view.View.OnClickListener {
	final ReadMail mail;

	ReplyClickListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(View v) {
		// A meeting that starts after now (meetingStartTime > inviteTime) is answered without
		// asking; a past one first shows a confirm dialog.
		if (mail.isMeeting) {
			if (mail.meetingStartTime > mail.inviteTime) {
				try {
					// unregisterReceiver throws when the receiver is not registered; that is
					// ignored so the close still goes ahead.
					mail.unregisterReceiver(mail.finishReceiver);
				} catch (Exception e) {
					
				}
				ReadMail.state = 3;
				ReadMail.closeMail(mail);
			} else {
				mail.dialog = new AlertDialog.Builder(mail)
						.setTitle("Meeting Invitation !")
						.setMessage("The Meeting Invitation time has elapsed. Do you still wish to continue with your response?")
						.setPositiveButton("Yes",
								new ReplyConfirmListener(ReplyClickListener.this))
						.setNegativeButton("No",
								new ReplyCancelListener(ReplyClickListener.this)).show();
			}
		} else {
			try {
				mail.unregisterReceiver(mail.finishReceiver);
			} catch (Exception e) {
				
			}
			ReadMail.state = 3;
			ReadMail.closeMail(mail);
		}
	}
}
