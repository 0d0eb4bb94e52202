/*
 * On a button press, sets the flag status of the given message in the store for the current
 * account, then sends refresh message 1000 so the box redraws.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mail.MailMessage;

final class MoveDialogClickListener implements DialogInterface.OnClickListener {

	final EmailBox box;
	final MailMessage item;
	
	MoveDialogClickListener(final EmailBox box, final MailMessage item) {
        this.box = box;
        this.item = item;
    }

	public final void onClick(DialogInterface arg0, int whichButton) {				
		MailStore.setFlagStatus(EmailBox.context, item,
				EmailFolders.account.getAccountId());
		EmailBox.refreshHandler.sendEmptyMessage(1000);
	}
}
