/*
 * Closes the dialog it is attached to when a button is pressed and does nothing else.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

	final EmailAttachments attachments;
	
	DismissDialogListener(final EmailAttachments attachments) {
        this.attachments = attachments;
    }

	public final void onClick(DialogInterface arg0, int arg1) {
    	arg0.dismiss();   	
    }
}
