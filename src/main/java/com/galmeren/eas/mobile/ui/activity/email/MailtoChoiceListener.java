/*
 * Handles OK in the mailto dialog opened by MailtoWebViewClient and acts on the first checked
 * option among positions 0 to 2. Positions 0 and 1 look for the address in the platform contacts
 * and in the app's contact database respectively. Each then either asks ReadMail to show the
 * add-contact dialog or alerts that the address exists. Position 2 opens ComposeEmail with the
 * address.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.SparseBooleanArray;

import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.R;

final class MailtoChoiceListener implements android.content.DialogInterface.OnClickListener {
	final MailtoWebViewClient parent;

	final String address;

	MailtoChoiceListener(MailtoWebViewClient parent, String address) {
		this.parent = parent;
		this.address = address;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SparseBooleanArray isChecked = ((AlertDialog) dialog).getListView()
				.getCheckedItemPositions();
		Intent intent;
		if (isChecked.get(0)) {
			ReadMail readMail = parent.mail;
			// Strip the "mailto:" prefix
			String emailAddress = address.substring(7);
			readMail.contactAddress = emailAddress;
			readMail.addToPhoneContacts = true;
			// Selects contact methods whose kind column is 1 and whose data equals the address;
			// any row found means the address is already saved.
			Cursor cursor = readMail.managedQuery(Contacts.ContactMethods.CONTENT_URI,
					new String[] { "person", "kind", "data" },
					"kind=1 and data=?", new String[] { emailAddress },
					"person ASC");
			boolean exists = cursor.moveToFirst();
			if (cursor != null) {
				// The cursor is released from the activity's management before being closed.
				readMail.stopManagingCursor(cursor);
				cursor.close();
			}
			if (!exists) {
				readMail.showAddContactDialog(emailAddress, true);
			} else {
				MailStore.showAlert(readMail,
						readMail.getString(R.string.menu_save_email_ids),
						readMail.getString(R.string.email_add_exist));
			}
		} else if (isChecked.get(1)) {
			ReadMail readMail = parent.mail;
			ContactReferenceDatabase contactDatabase = new ContactReferenceDatabase(readMail);
			Cursor cursor = null;
			try {
				// substring(7) drops the seven-character "mailto:" prefix; MailtoWebViewClient
				// passes no other kind of URL.
				readMail.contactAddress = address.substring(7);
				readMail.addToPhoneContacts = false;
				cursor = contactDatabase.getContactsByEmail(readMail.contactAddress);
				if (cursor.getCount() == 0) {
					readMail.showAddContactDialog(readMail.contactAddress, false);
				} else {
					MailStore.showAlert(readMail,
							readMail.getString(R.string.menu_save_email_ids),
							readMail.getString(R.string.email_add_exist));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				contactDatabase.close();
			}
		} else if (isChecked.get(2)) {
			intent = new Intent(parent.mail, ComposeEmail.class);
			Bundle extras = new Bundle();
			// Passes the stripped address as GAL_ADDRESS with compose type 3; ReadMail gets the
			// result under request code 4.
			extras.putInt("COMPOSE_TYPE", 3);
			extras.putString("GAL_ADDRESS", address
					.substring(7));
			intent.putExtras(extras);
			parent.mail.startActivityForResult(intent, 4);
		}
	}
}
