/*
 * Background thread that loads contacts through ContactLoader for the current key and sends code
 * 33 to the progress handler. It then stores them, finishes request code 9 and sends code 4 to the
 * refresh handler.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.util.HashUtil;

final class ContactSyncThread extends Thread {
	final boolean forceReload;
	final UniversalContacts contacts;

	ContactSyncThread(UniversalContacts contacts, boolean forceReload) {
		this.contacts = contacts;
		this.forceReload = forceReload;
	}

	@Override
	public final void run() {
		ContactLoader.loadContacts(contacts.appContext, HashUtil.key);
		contacts.progressHandler.sendEmptyMessage(33);
		UniversalContacts.storeContacts(contacts, forceReload);
		contacts.finishActivity(9);
		contacts.refreshHandler.sendEmptyMessage(4);
	}
}
