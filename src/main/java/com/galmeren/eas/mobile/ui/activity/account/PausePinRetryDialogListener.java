/*
 * Dialog button handler that opens PasswordEntry from the pause PIN screen with request code 1,
 * whichever button was pressed.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

final class PausePinRetryDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final PausePinEntry entry;

	PausePinRetryDialogListener(PausePinEntry pausepinentry) {
		entry = pausepinentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		Intent intent = new Intent(entry.context, PasswordEntry.class);
		entry.startActivityForResult(intent, 1);
	}
}
