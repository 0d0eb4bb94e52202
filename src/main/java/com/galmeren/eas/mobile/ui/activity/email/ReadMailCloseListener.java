/*
 * Dialog click handler that does nothing; the dialog still closes through its default button
 * behaviour.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class ReadMailCloseListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailCloseListener(ReadMail aThis) {
		this.mail = aThis;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
