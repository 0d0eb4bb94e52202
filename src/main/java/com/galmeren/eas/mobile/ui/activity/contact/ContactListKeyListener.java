/*
 * Dialog key listener that reports every key event as consumed, so the dialog's own key handling,
 * including the back key, is skipped.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ContactListKeyListener implements DialogInterface.OnKeyListener {
	final ContactList contactList;

	ContactListKeyListener(ContactList list) {
		this.contactList = list;
	}

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int i,
			KeyEvent keyevent) {
		return true;
	}
}
