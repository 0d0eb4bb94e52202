/*
 * Dialog button handler for the pause PIN screen; it empties the PIN field only when
 * entry.verified is set, and clears that flag.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class PausePinClearDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final PausePinEntry entry;

	PausePinClearDialogListener(PausePinEntry pausepinentry) {
		entry = pausepinentry;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// PausePinVerifyClickListener sets verified on a mismatch, so one clear happens per
		// mismatch and later clicks do nothing.
		if (entry.verified) {
			entry.verified = false;
			((EditText) entry.findViewById(R.id.editTxtPin)).setText("");
		}
	}
}
