/*
 * Background step after a contact is saved: reloads contacts with HashUtil.key, finishes the child
 * activity started under request code 9, sets ContactList.resultPending, drops the screen receiver
 * and finishes the contact screen.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.util.HashUtil;

final class ContactCloseThread extends Thread
{
	final SaveContactListener owner;

	ContactCloseThread(SaveContactListener owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		ContactLoader.loadContacts(owner.contact.context, HashUtil.key);
		owner.contact.finishActivity(9);
		ContactList.resultPending = true;
		// unregisterReceiver throws when the receiver is not registered, and the catch lets
		// finish() still run.
		try {
			owner.contact.unregisterReceiver(owner.contact.screenReceiver);
		} catch (Exception e) {
			// receiver was not registered
		}
		owner.contact.finish();
	}
}
