/*
 * Dialog button handler that opens PasswordEntry from PinEntry with request code 1, whichever
 * button was pressed.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

final class PinEntryRetryDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final PinEntry entry;

	PinEntryRetryDialogListener(PinEntry pinentry) {
		entry = pinentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		Intent intent = new Intent(entry.context, PasswordEntry.class);
		entry.startActivityForResult(intent, 1);
	}
}
