/*
 * Dialog button handler that always empties the PinEntry screen's PIN field, with no check of
 * entry.verified.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class PinEntryClearDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final PinEntry entry;

	PinEntryClearDialogListener(PinEntry pinentry) {
		entry = pinentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		((EditText) entry.findViewById(R.id.editTxtPin)).setText("");
	}
}
