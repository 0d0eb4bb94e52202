/*
 * Background loader for the contact list screen. It waits while SyncManager.syncingContacts is
 * set, loads the account if none is held, builds the display list, then hands UI work to
 * contactList.uiHandler through message codes 7, 2 and 3 and attaches the click and long-click
 * listeners. On failure the exception message is sent to the handler as message 0 under key
 * errMsg.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;

final class ContactLoaderThread extends Thread
{
	final ContactList contactList;

	ContactLoaderThread(ContactList contactList)
	{
		super();
		this.contactList = contactList;
	}

	@Override
	public final void run()
	{
		// wait until a running contact sync has finished
		while (SyncManager.syncingContacts) {
		}
		try {
			if (this.contactList.account == null) {
				contactList.loadAccount();
			}
			boolean search = contactList.getIntent().getBooleanExtra("SEARCH", false);
			contactList.getIntent().getStringExtra("QUERY");
			ContactList.buildDisplayList(contactList, search);

			// The current search query is copied into ContactList.lastError before message 7 is
			// sent.
			ContactList.lastError = ContactList.searchQuery;
			contactList.uiHandler.sendEmptyMessage(7);

			// Drop-down adapter over ContactList.sortKeys, built on this thread and announced to
			// the handler with message 2.
			contactList.adapter = new ArrayAdapter(contactList.context, android.R.layout.simple_dropdown_item_1line,
					ContactList.sortKeys.toArray());
			contactList.uiHandler.sendEmptyMessage(2);
			contactList.listView = ((ListView) contactList.findViewById(R.id.listcontacts));
			contactList.listView.setCacheColorHint(0);
			contactList.listView.setOnItemClickListener(new ContactItemClickListener(this));
			contactList.listView.setOnItemLongClickListener(new ContactItemLongClickListener(this));
			// When a search gave exactly one contact, the empty check, message 3 and context-menu
			// registration are skipped; otherwise a missing or empty listAdapter returns early and
			// request 9 is not finished here.
			if ((ContactList.contactCount != 1) || !contactList.getIntent().getBooleanExtra("SEARCH", false)) {
				if ((contactList.listAdapter == null) || (contactList.listAdapter.getCount() == 0)) {
					return;
				}
				contactList.uiHandler.sendEmptyMessage(3);

				contactList.registerForContextMenu(contactList.listView);
			}
			contactList.finishActivity(9);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The child activity under request code 9 is finished on the error path as well before
			// the error message is sent.
			contactList.finishActivity(9);
			Message msg = new Message();
			Bundle bnd = new Bundle();
			bnd.putString("errMsg", ex.getMessage());
			msg.setData(bnd);
			msg.what = 0;
			this.contactList.uiHandler.sendMessage(msg);
		}
	}
}
