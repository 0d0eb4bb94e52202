/*
 * Dialog button listener tied to the contact list screen whose click handler performs no action at
 * all.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final UniversalContacts contacts;

	CancelClickListener(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
	}
}
