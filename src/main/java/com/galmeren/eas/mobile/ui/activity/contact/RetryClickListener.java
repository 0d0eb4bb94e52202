/*
 * Retry button listener; like the reload listener, a click calls startContactTask with false on
 * the contact list screen.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	final UniversalContacts contacts;

	RetryClickListener(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		contacts.startContactTask(false);
	}
}
