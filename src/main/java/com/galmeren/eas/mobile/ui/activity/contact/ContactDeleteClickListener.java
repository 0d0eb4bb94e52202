/*
 * Deletes the chosen contacts after confirmation and reopens the contact list. A contact with a
 * blank server id is removed from the account's reference table by client id, while one with a
 * server id is kept, set to status 2 and saved. Checked rows are handled first, then the row at
 * position. After that the receiver is unregistered, the shared contacts array is cleared and a
 * new ContactList is started with request code 9. finally closes the database and clears the
 * cipher even when a step throws.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class ContactDeleteClickListener implements DialogInterface.OnClickListener {
	final int position;
	final UniversalContacts contacts;

	ContactDeleteClickListener(UniversalContacts contacts, final int position) {
		this.contacts = contacts;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ContactReferenceDatabase contactDb = new ContactReferenceDatabase(
				contacts.appContext);
		try {
			ScheduleManager.initCipher();

			// The static contacts array is indexed by rowChecked positions, so it must be at least
			// as long as rowChecked.
			for (int i = 0; i < contacts.rowChecked.length; i++) {
				if (contacts.rowChecked[i]) {
					if (UniversalContacts.contacts[i].getServerId()
							.trim().length() == 0) {
						contactDb.deleteRow(
								"DB_EAS_CONTACT_REFERENCE"
										+ HashUtil
												.hashOf(contacts.accountSettings
														.getAccountId()),
								"_id",
								UniversalContacts.contacts[i]
										.getClientId());
					} else {
						UniversalContacts.contacts[i].setStatus(2);
						contactDb
								.update(UniversalContacts.contacts[i],
										true,
										contacts.accountSettings
												.getAccountId());
					}
				}
			}

			// A failure here, such as a position out of range, is swallowed and also skips the
			// unregister call.
			try {
				if (UniversalContacts.contacts[position].getServerId()
						.trim().length() == 0) {
					contactDb.deleteRow("DB_EAS_CONTACT_REFERENCE"
							+ HashUtil
									.hashOf(contacts.accountSettings
											.getAccountId()), "_id",
							UniversalContacts.contacts[position]
									.getClientId());
				} else {
					UniversalContacts.contacts[position].setStatus(2);
					contactDb.update(
							UniversalContacts.contacts[position], true,
							contacts.accountSettings.getAccountId());
				}
				contacts.unregisterReceiver(contacts.screenReceiver);
			} catch (final Exception e) {
			}

			UniversalContacts.contacts = null;
			contacts.finish();
			UniversalContacts.menuHandled = false;

			final Intent intent = new Intent(contacts.appContext,
					ContactList.class);
            final Bundle bundle = new Bundle();
            bundle.putBoolean("SEARCH", false);
            bundle.putString("QUERY", "");
			intent.putExtras(bundle);
			contacts.startActivityForResult(intent, 9);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			contactDb.close();
			ScheduleManager.clearCipher();
		}
	}
}
