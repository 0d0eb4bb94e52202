/*
 * Imports the loaded contact records into the device's legacy Contacts provider on a background
 * thread. It first fills the activity's label and check-state arrays from the contacts. It then
 * makes sure a contact group with a fixed name exists. Next it inserts one person per contact,
 * adds that person to the group, and writes phones, emails and postal addresses under the new
 * person's URI. Whether it succeeds, runs out of memory or throws, it ends by calling
 * finishActivity(9) on the activity.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.Groups;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.contacts.ContactSync;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class ContactImportThread extends Thread {

	final SettingsExpList activity;

	ContactImportThread(final SettingsExpList act) {
		this.activity = act;
	}



	public final void run() {
		try {
			// The contact array is a static cache, so it is loaded only when nothing is loaded
			// yet; a later run reuses the earlier array.
			if (ContactLoader.contacts == null) {
				ContactLoader.loadContacts(this.activity.context,
						HashUtil.key);
			}
			final int nbcontacts = ContactLoader.contacts.length;
			// ContactList is given the same array, so the contact list screen shows exactly the
			// records imported here.
			ContactList.contacts = ContactLoader.contacts;
			// With no contacts, one placeholder label and one check state are made so the
			// selection list still has a row to show.
			if (nbcontacts == 0) {
				this.activity.labels = new String[1];
				this.activity.checkedStates = new boolean[1];
				this.activity.labels[0] = this.activity
						.getString(R.string.no_contacts);
			} else {
				this.activity.labels = new String[nbcontacts];
				this.activity.checkedStates = new boolean[nbcontacts];
			}
			for (int x = 0; x < nbcontacts; x++) {
				final String fnames[] = ContactList.contacts[x].getFirstName()
						.trim().split(" ");
				final String mnames[] = ContactList.contacts[x].getMiddleName()
						.trim().split(" ");
				final String lnames[] = ContactList.contacts[x].getLastName()
						.trim().split(" ");
				final String key = fnames[0] + " " + mnames[0] + " "
						+ lnames[0];
				// Each label is the contact's phone summary, not the name key built just above.
				this.activity.labels[x] = ContactList
						.getPhoneSummary(ContactList.contacts[x]);
				// Every row starts checked when ContactList.suppressSelection is set, and
				// unchecked otherwise.
				if (ContactList.suppressSelection) {
					this.activity.checkedStates[x] = true;
				} else {
					this.activity.checkedStates[x] = false;
				}
			}
			// Get the ContentResolver
			ContentResolver cr = activity.getContentResolver();
			// Get the base URI for People table in Contacts content provider.
			Uri contacts = Contacts.People.CONTENT_URI;
			
			// _ID comes first in the projection, which is why the group id is later read with
			// getInt(0).
			String[] GROUPS_PROJECTION = new String[] { Groups._ID, Groups.NAME,
				Groups.SYSTEM_ID
		};
		
		  // A literal selection clause on the group name; the same fixed name is used when the
		  // group is created and in addToGroup below.
		  String where =  Groups.NAME + "='RemoSync'";

		

		Cursor groupsCursor = cr.query(Groups.CONTENT_URI, GROUPS_PROJECTION,
				where, null, Groups.NAME);
		int _id = -1;
		// An empty result means the group is missing, so it is inserted and the query run again to
		// read its generated _ID from column 0.
		if (groupsCursor.getCount() == 0) {
			// if group does not exist
			// create
			Uri newGroup = Contacts.Groups.CONTENT_URI;

			final ContentValues groupContentValues = new ContentValues();

			// add name
			groupContentValues.put(Groups.NAME, "RemoSync");
			activity.getContentResolver().insert(newGroup,
					groupContentValues);
			groupContentValues.clear();
			groupsCursor.close();
			// get group object
			groupsCursor = cr.query(Groups.CONTENT_URI, GROUPS_PROJECTION,
					where, null, Groups.NAME);
			groupsCursor.moveToFirst();
			_id = groupsCursor.getInt(0);
		} else {

			// if exists read its id
			groupsCursor.moveToFirst();
			_id = groupsCursor.getInt(0);
		}
		groupsCursor.close();

			ContentValues values = new ContentValues();
			Uri phonesUri = Uri.withAppendedPath(contacts,
					Contacts.People.Phones.CONTENT_DIRECTORY);
			Uri emailsUri = Uri.withAppendedPath(contacts,
					Contacts.People.ContactMethods.CONTENT_DIRECTORY);

			// The loop length is the number of loaded contacts, not the checkedStates length.
			final int count = nbcontacts;
			ContactRecord[] cons = ContactList.contacts;

		
			// The shared counter is set to the full contact count before the loop, and
			// newContactCount is reset so it counts only people inserted in this run.
			ScheduleManager.counter = count;
			ContactSync.newContactCount = 0;
			for (int x = 0; x < count; x++) {
				// The restore flag is checked per contact: once it is set, the remaining contacts
				// are skipped, but the loop still runs to its end and finishActivity(9) is still
				// called.
				if (!EASSync.flgRestoring) {
					// Message 31 goes to the activity's refresh handler once per contact, before
					// that contact is written.
					this.activity.refreshHandler.sendEmptyMessage(31);
					ContactSync.newContactCount++;
					values = new ContentValues();
					final String phones[] = cons[x].getPhoneNumbers();
					final String phones2[] = cons[x].getAddressParts();
					// Non-blank name parts are joined with single spaces, e.g. first " Ann ",
					// middle "", last "Lee" gives "Ann Lee".
					String name = "";
					if (cons[x].getFirstName().trim().length() > 0) {
						name = cons[x].getFirstName().trim();
					}
					if (cons[x].getMiddleName().trim().length() > 0) {
						name += " " + cons[x].getMiddleName().trim();
					}
					if (cons[x].getLastName().trim().length() > 0) {
						name += " " + cons[x].getLastName().trim();
					}
					// The trim drops the leading space left when the first name is blank, e.g.
					// middle "B" alone gives " B", stored as "B".
					values.put(Contacts.People.NAME, name.trim());
					// The insert returns the new person's URI; every phone and contact method
					// below is written under it, so this insert must come first.
					final Uri newContactUri = cr.insert(
							Contacts.People.CONTENT_URI, values);
					values.clear();
					
			

				     phonesUri = Uri.withAppendedPath(newContactUri,
							Contacts.People.Phones.CONTENT_DIRECTORY);
					 emailsUri = Uri.withAppendedPath(newContactUri,
							Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					 
					 // The new row is read back to get its numeric _ID, which addToGroup needs to
					 // link the person to the group.
					 Cursor c1 = cr.query(newContactUri, null, null, null, null);
						c1.moveToLast();
						int idd = c1.getInt(c1.getColumnIndex(Contacts.People._ID));
						c1.close();
						
						 Contacts.People.addToGroup(cr,idd,"RemoSync");	

					// Mobile
					if (phones[2].trim().length() > 0) {
						values.put(Contacts.Phones.TYPE,
								Contacts.Phones.TYPE_MOBILE);
						values.put(Contacts.Phones.NUMBER, phones[2].trim());
						cr.insert(phonesUri, values);
						values.clear();
					}
					if (phones[1].trim().trim().length() > 0) {
						values.put(Contacts.Phones.TYPE,
								Contacts.Phones.TYPE_HOME);
						values.put(Contacts.Phones.NUMBER, phones[1].trim());
						cr.insert(phonesUri, values);
						values.clear();
					}

					if (phones[4].trim().length() > 0) {
						values.put(Contacts.Phones.TYPE,
								Contacts.Phones.TYPE_WORK);
						values.put(Contacts.Phones.NUMBER, phones[4].trim());
						cr.insert(phonesUri, values);
						values.clear();
					}

					if (phones[0].trim().length() > 0) {
						values.put(Contacts.Phones.TYPE,
								Contacts.Phones.TYPE_FAX_WORK);
						values.put(Contacts.Phones.NUMBER, phones[0].trim());
						cr.insert(phonesUri, values);
						values.clear();
					}
					if (phones[3].trim().length() > 0) {
						values.put(Contacts.Phones.TYPE,
								Contacts.Phones.TYPE_OTHER);
						values.put(Contacts.Phones.NUMBER, phones[3].trim());
						cr.insert(phonesUri, values);
						values.clear();
					}
					// Emails go to the contact-methods directory with KIND_EMAIL; the check uses
					// the trimmed address, but the stored value is the address as returned.
					if (cons[x].getHomeEmail().trim().length() > 0) {
						values.put(
								Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethodsColumns.DATA, cons[x]
								.getHomeEmail());
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_HOME);
						cr.insert(emailsUri, values);
						values.clear();
					}

					if (cons[x].getWorkEmail().trim().length() > 0) {
						values.put(
								Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethodsColumns.DATA, cons[x]
								.getWorkEmail());
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_WORK);
						cr.insert(emailsUri, values);
						values.clear();
					}

					if (cons[x].getOtherEmail().trim().length() > 0) {
						values.put(
								Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethodsColumns.DATA, cons[x]
								.getOtherEmail());
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_OTHER);
						cr.insert(emailsUri, values);
						values.clear();
					}

					// Address parts 0 to 4 build the home address, 5 to 9 the work one and 10 to
					// 14 the other one, each non-blank part ending in a newline; e.g. "1 Main St",
					// "", "Springfield" gives "1 Main St\nSpringfield\n".
					String addr = "";
					String addr1 = "";
					if (phones2[0].trim().length() > 0) {
						addr = phones2[0] + "\n";
					}
					if (phones2[1].trim().length() > 0) {
						addr += phones2[1] + "\n";
					}
					if (phones2[2].trim().length() > 0) {
						addr += phones2[2] + "\n";
					}
					if (phones2[3].trim().length() > 0) {
						addr += phones2[3] + "\n";
					}
					if (phones2[4].trim().length() > 0) {
						addr += phones2[4] + "\n";
					}
					if (phones2[5].trim().length() > 0) {
						addr1 = phones2[5] + "\n";
					}
					if (phones2[6].trim().length() > 0) {
						addr1 += phones2[6] + "\n";
					}
					if (phones2[7].trim().length() > 0) {
						addr1 += phones2[7] + "\n";
					}
					if (phones2[8].trim().length() > 0) {
						addr1 += phones2[8] + "\n";
					}
					if (phones2[9].trim().length() > 0) {
						addr1 += phones2[9] + "\n";
					}
					String addr2 = "";
					if (phones2[10].trim().length() > 0) {
						addr2 = phones2[10] + "\n";
					}
					if (phones2[11].trim().length() > 0) {
						addr2 += phones2[11] + "\n";
					}
					if (phones2[12].trim().length() > 0) {
						addr2 += phones2[12] + "\n";
					}
					if (phones2[13].trim().length() > 0) {
						addr2 += phones2[13] + "\n";
					}
					if (phones2[14].trim().length() > 0) {
						addr2 += phones2[14] + "\n";
					}
					// Postal addresses share the contact-methods URI with the emails and are told
					// apart by KIND_POSTAL and their TYPE.
					if (addr.trim().length() > 0) {
						values.put(
								Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								addr);
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_HOME);
						cr.insert(emailsUri, values);
						values.clear();
					}
					if (addr1.trim().length() > 0) {
						values.put(
								Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								addr1);
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_WORK);
						cr.insert(emailsUri, values);
						values.clear();
					}
					if (addr2.trim().length() > 0) {
						values.put(
								Contacts.ContactMethodsColumns.KIND,
								Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethodsColumns.DATA,
								addr2);
						values.put(Contacts.ContactMethodsColumns.TYPE,
								Contacts.ContactMethodsColumns.TYPE_OTHER);
						cr.insert(emailsUri, values);
						values.clear();

					}

				}
			}
			// Request code 9 ends the activity started for this import once every contact has been
			// handled.
			this.activity.finishActivity(9);
		} catch (OutOfMemoryError e) {
			// Out-of-memory and any other exception end the same way, so the import screen closes
			// even when only some contacts were written.
			activity.finishActivity(9);
		} catch (Exception e) {
			
			this.activity.finishActivity(9);

		}

	}

}
