/*
 * Opens ViewContact for a tapped row of the contact list after loading the full contact into the
 * shared ContactList.selectedContact.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ContactItemClickListener implements AdapterView.OnItemClickListener
{
	final ContactLoaderThread loader;

	ContactItemClickListener(ContactLoaderThread loader)
	{
		super();
		this.loader = loader;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		ContactList.suppressSelection = false;
		// Returns before ContactList.contacts is indexed when the contact count is zero.
		if (ContactList.contactCount == 0) {
			return;
		}
		// The row position indexes ContactList.contacts, and that entry's string id is parsed to
		// an int for the reload; a non-numeric id throws NumberFormatException.
		ContactList.selectedContact = loader.contactList.loadContactById(Integer.parseInt(ContactList.contacts[position].getId()));
		Intent intent = new Intent(this.loader.contactList.context, ViewContact.class);
		Bundle bnd = new Bundle();
		// SEARCH false and the row position as ID are passed, and the result comes back under
		// request code 2.
		bnd.putBoolean("SEARCH", false);
		bnd.putInt("ID", position);
		intent.putExtras(bnd);

		this.loader.contactList.startActivityForResult(intent, 2);
	}
}
