/*
 * Dialog button handler that closes the add or edit contact screen after first trying to
 * unregister its screen receiver.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class AddEditContactExitListener implements DialogInterface.OnClickListener {
	final AddEditContact addEditContact;

	AddEditContactExitListener(AddEditContact contact) {
		addEditContact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		// unregisterReceiver throws if the receiver is not registered; that error is ignored so
		// finish still runs.
		try {
			addEditContact.unregisterReceiver(addEditContact.screenReceiver);
		} catch (Exception e) {
		}
		addEditContact.finish();
	}
}
