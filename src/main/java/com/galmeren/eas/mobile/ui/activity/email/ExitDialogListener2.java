/*
 * Closes the dialog on click. If a policy update is pending, it first clears that flag and
 * finishes the attachments screen, so later screens see no pending update.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ExitDialogListener2 implements android.content.DialogInterface.OnClickListener {

	final EmailAttachments attachments;
	
	ExitDialogListener2(final EmailAttachments attachments) {
        this.attachments = attachments;
    }

	public final void onClick(DialogInterface arg0, int arg1) {
	
		if (PolicyHandler.policyUpdateRequired ){	
			PolicyHandler.policyUpdateRequired = false;
			attachments.finish();
    	}
		arg0.dismiss();
    }
}
