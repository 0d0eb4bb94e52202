/*
 * Dialog button listener that asks the contact list screen to start its contact task again,
 * passing false.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener {

	final UniversalContacts contacts;

	ReloadClickListener(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		contacts.startContactTask(false);
	}
}
