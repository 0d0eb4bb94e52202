/*
 * Dialog button listener for the contact list screen; a click runs no code of its own.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final UniversalContacts contacts;

	DismissClickListener(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
	}
}
