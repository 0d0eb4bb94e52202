/*
 * Negative-button handler of the mailto dialog. It does nothing, and the dialog closes through the
 * button's default behaviour.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class MailtoCancelListener implements android.content.DialogInterface.OnClickListener {
	final MailtoWebViewClient parent;

	MailtoCancelListener(MailtoWebViewClient parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
			
	}
}
