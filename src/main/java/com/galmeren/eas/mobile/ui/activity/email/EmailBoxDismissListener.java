/*
 * Dismisses the dialog on click and touches no other state.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class EmailBoxDismissListener implements DialogInterface.OnClickListener {

	final EmailBox box;
	
	EmailBoxDismissListener(final EmailBox box) {
        this.box = box;
    }

	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
