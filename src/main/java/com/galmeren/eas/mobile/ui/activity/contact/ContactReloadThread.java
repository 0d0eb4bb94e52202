/*
 * Background thread that stores the contact list's data, then finishes the activity opened with
 * request code 9 and sends code 4 to the refresh handler.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

final class ContactReloadThread extends Thread {
	final boolean forceReload;
	final UniversalContacts contacts;

	ContactReloadThread(UniversalContacts contacts, boolean forceReload) {
		this.contacts = contacts;
		this.forceReload = forceReload;
	}

	@Override
	public final void run() {
		UniversalContacts.storeContacts(contacts, forceReload);
		contacts.finishActivity(9);
		contacts.refreshHandler.sendEmptyMessage(4);
	}
}
