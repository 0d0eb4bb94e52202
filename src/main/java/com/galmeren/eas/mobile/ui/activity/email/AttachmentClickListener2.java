/*
 * Opens the EmailAttachments screen for the mail shown in ReadMail, passing its attachment details
 * and mail id, and waits for a result under request code 18.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.view.View;

final class AttachmentClickListener2 implements android.view.View.OnClickListener {
	final ReadMail mail;

	AttachmentClickListener2(ReadMail readmail) {
		this.mail = readmail;
	}

	public final void onClick(View v) {
		Intent attIntent = new Intent(mail.context, EmailAttachments.class);
		attIntent.putExtra("ATT_DETAILS",
				mail.attachmentDetails);
		attIntent.putExtra("MAILID",
				mail.mail.getId());
		mail.startActivityForResult(attIntent, 18);
	}

}
