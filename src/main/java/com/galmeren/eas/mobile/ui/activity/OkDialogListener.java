/*
 * Keeps the UserSelection activity so that a dialog click, which does not carry it, can call the
 * static setup method on the right instance.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

/**
 * Any button on this dialog forwards to UserSelection.setupEmailAccount.
 */
final class OkDialogListener implements DialogInterface.OnClickListener {
	final UserSelection userSelection;

	OkDialogListener( UserSelection selection) {
		this.userSelection = selection;
	}

	public final void onClick( DialogInterface dialog, int which) {
		UserSelection.setupEmailAccount(this.userSelection);
	}
}
