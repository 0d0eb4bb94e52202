/*
 * Runs after contacts are changed from the search results: reloads contacts with HashUtil.key and
 * finishes request 9. Unless EASSync.flgRestoring is set, it also finishes the results screen,
 * drops its screen receiver, clears actionPending and opens a new ContactSearchResults under
 * request 9.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.HashUtil;

final class ContactSearchRestartThread extends Thread
{
	final DeleteSelectedContactsListener parent;

	ContactSearchRestartThread(DeleteSelectedContactsListener parent)
	{
		super();
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		ContactLoader.loadContacts(this.parent.results.appContext, HashUtil.key);
		if (EASSync.flgRestoring) {
			this.parent.results.finishActivity(9);
		} else {
			parent.results.finishActivity(9);
			parent.results.finish();
			// unregisterReceiver throws when the receiver is not registered; the empty catch lets
			// the restart carry on.
			try {
				parent.results.unregisterReceiver(parent.results.screenReceiver);
			}
			catch (Exception e) {
			}
			parent.results.actionPending = false;
			Intent intent = new Intent(parent.results.appContext, ContactSearchResults.class);
			Bundle bnd = new Bundle();
			// SEARCH true and the saved query are passed as extras to the new results screen.
			bnd.putBoolean("SEARCH", true);
			bnd.putString("QUERY", parent.results.query);
			intent.putExtras(bnd);
			parent.results.startActivityForResult(intent, 9);
		}
	}
}
