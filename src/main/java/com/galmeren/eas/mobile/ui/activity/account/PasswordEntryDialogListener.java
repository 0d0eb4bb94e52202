/*
 * Dialog button handler for the password entry screen; when entry.unusedFlag is set, it clears the
 * flag and empties the PIN field.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class PasswordEntryDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final PasswordEntry entry;

	PasswordEntryDialogListener(PasswordEntry In1) {
		this.entry = In1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// PinVerifyClickListener sets this flag on a wrong entry; when it is false the click
		// changes nothing.
		if (this.entry.unusedFlag) {
			this.entry.unusedFlag = false;
			((EditText)this.entry.findViewById(R.id.editTxtPin)).setText("");
		}
	}
}
