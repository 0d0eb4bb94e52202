/*
 * Dialog click handler with no action; pressing its button only lets the dialog close by default.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class ReadMailIgnoreListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailIgnoreListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
