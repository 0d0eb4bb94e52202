/*
 * Maps the checked row of a single-choice dialog onto the message's order in reverse: row 0 sets
 * 2, row 1 sets 1 and row 2 sets 0. Any other position, including none checked, leaves the order
 * unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mail.MailMessage;

final class SyncChoiceListener implements DialogInterface.OnClickListener {

	final EmailBox box;
	final MailMessage item;
	
	SyncChoiceListener(final EmailBox box, final MailMessage item) {
        this.box = box;
        this.item = item;
    }

	public final void onClick(DialogInterface dialog, int whichButton) {
		int iSelectedPosition = ((AlertDialog) dialog).getListView()
				.getCheckedItemPosition();
		switch (iSelectedPosition) {
		case 0:
			item.setOrder(2);
			break;
		case 1:
			item.setOrder(1);
			break;
		case 2:
			item.setOrder(0);
			break;
		}
	}
}
