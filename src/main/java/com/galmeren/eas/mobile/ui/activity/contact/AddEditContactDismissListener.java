/*
 * Dialog button listener that keeps a reference to the add or edit contact screen but runs no code
 * when clicked.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class AddEditContactDismissListener implements DialogInterface.OnClickListener {
	final AddEditContact addEditContact;

	AddEditContactDismissListener(AddEditContact contact) {
		addEditContact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {

	}
}
