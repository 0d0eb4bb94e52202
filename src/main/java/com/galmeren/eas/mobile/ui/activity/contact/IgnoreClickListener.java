/*
 * Dialog button listener holding the contact list screen; its click handler is empty, so pressing
 * the button triggers nothing here.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {

	final UniversalContacts contacts;

	IgnoreClickListener(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {

	}
}
