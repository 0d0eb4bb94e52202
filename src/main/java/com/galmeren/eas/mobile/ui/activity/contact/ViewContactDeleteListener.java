/*
 * Deletes the contact shown on the view screen once the user confirms, then leaves the screen. A
 * contact with a blank server id is removed from the reference table by client id; otherwise it is
 * set to status 2, updated, and ContactList.resultPending is set. ContactList.reloadRequested is
 * set in both cases, and the cipher and database are released in finally even when a step throws.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class ViewContactDeleteListener implements DialogInterface.OnClickListener {
	final ViewContact viewContact;

	ViewContactDeleteListener(ViewContact contact) {
		this.viewContact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		ContactReferenceDatabase contactReferenceDB = new ContactReferenceDatabase(
				viewContact.appContext);
		try {
			ScheduleManager.initCipher();
			if (viewContact.contact.getServerId().trim().length() == 0)
				contactReferenceDB.deleteRow("DB_EAS_CONTACT_REFERENCE"
						+ HashUtil.keyHash(), "_id", viewContact.contact
						.getClientId());
			else {
				viewContact.contact.setStatus(2);
				contactReferenceDB.update(viewContact.contact, true,
						HashUtil.key);
				ContactList.resultPending = true;
			}
			ContactList.reloadRequested = true;
			try {
				viewContact.unregisterReceiver(viewContact.screenReceiver);
			} catch (Exception exception) {
			}
			// In search mode the results screen is reopened with the saved query, or an empty one
			// when it is null, and this screen is not finished; otherwise this screen simply
			// finishes.
			if (viewContact.searchMode) {
				Intent intent = new Intent(viewContact.appContext,
						ContactSearchResults.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("SEARCH", true);
				if (viewContact.searchQuery != null) {
					bundle.putString("QUERY", viewContact.searchQuery);
				} else {
					bundle.putString("QUERY", "");
				}
				intent.putExtras(bundle);
				viewContact.startActivityForResult(intent, 5);
			} else {
				viewContact.finish();
			}			
		} catch (Exception exception1) {
			exception1.printStackTrace();
		} finally {
			contactReferenceDB.close();
			ScheduleManager.clearCipher();
		}
	}
}
