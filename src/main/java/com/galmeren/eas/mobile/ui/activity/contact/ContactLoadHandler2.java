/*
 * Handler that reloads the contact list's data through UniversalContacts.loadContacts with false
 * on any message; on failure it sends code 0 to the refresh handler with the exception text.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ContactLoadHandler2 extends Handler {
	final UniversalContacts contacts;

	ContactLoadHandler2(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		try {
			UniversalContacts.loadContacts(contacts, false);
		} catch (Exception e) {
			e.printStackTrace();
			Message message1 = new Message();
			Bundle bundle = new Bundle();
			// getMessage may return null, in which case errMsg is stored as null.
			bundle.putString("errMsg", e.getMessage());
			message1.setData(bundle);
			message1.what = 0;
			contacts.refreshHandler.sendMessage(message1);
		}
	}
}
