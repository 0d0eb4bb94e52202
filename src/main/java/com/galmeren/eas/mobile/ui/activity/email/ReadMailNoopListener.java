/*
 * Empty dialog click handler; the click changes nothing, and the dialog closes through its default
 * behaviour.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class ReadMailNoopListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailNoopListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
