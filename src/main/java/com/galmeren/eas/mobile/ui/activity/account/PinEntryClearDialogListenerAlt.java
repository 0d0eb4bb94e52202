/*
 * Dialog button handler for PinEntry that empties the PIN field only when entry.verified is set.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class PinEntryClearDialogListenerAlt implements
		android.content.DialogInterface.OnClickListener {

	final PinEntry entry;

	PinEntryClearDialogListenerAlt(PinEntry pinentry) {
		entry = pinentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// verified is cleared along with the field, so a second click after the same mismatch
		// leaves the field alone.
		if (entry.verified) {
			entry.verified = false;
			((EditText) entry.findViewById(R.id.editTxtPin)).setText("");
		}
	}
}
