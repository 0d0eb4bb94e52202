/*
 * Copies the loaded contacts into the device contacts provider, reusing ContactLoader.contacts if
 * it is already loaded. First it fills the MenuGrid's picker rows and checked flags, and makes
 * sure the fixed contacts group exists. Then, for each contact, it inserts a person with a name,
 * phones, emails and postal addresses, and adds that person to the group. For progress it sends
 * message 31 per contact and publishes the total in ScheduleManager.counter and the running count
 * in ContactSync.newContactCount. Setting EASSync.flgRestoring skips the remaining contacts, and
 * every exit path ends with finishActivity(9).
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.contacts.ContactSync;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class ContactSyncThread extends Thread {

	ContactSyncThread(MenuGrid menuGrid) {

		super();
		grid = menuGrid;
	}

	@Override
	public final void run() {

		try {
			// Contacts load only when the static cache is null; later runs reuse whatever array is
			// already there.
			if (ContactLoader.contacts == null) {

				ContactLoader.loadContacts(grid.context, HashUtil.key);
			}

			int size = ContactLoader.contacts.length;

			ContactList.contacts = ContactLoader.contacts;

			// With no contacts the picker still gets one row holding the no-contacts text, and the
			// loop below never runs, so that row stays unchecked.
			if (size == 0) {

				grid.syncChoices = new String[1];
				grid.syncChecked = new boolean[1];
				grid.syncChoices[0] = grid.getString(R.string.no_contacts);
			} else {

				grid.syncChoices = new String[size];
				grid.syncChecked = new boolean[size];
			}

			// Each row's label is the contact's phone summary. Every row starts checked when
			// ContactList.suppressSelection is set, and unchecked otherwise.
			for (int counter = 0; counter < size; counter++) {
				String first[], second[], third[], displayName;

				first = ContactList.contacts[counter]
						.getFirstName().trim().split(" ");

				second = ContactList.contacts[counter]
						.getMiddleName().trim().split(" ");

				third = ContactList.contacts[counter]
						.getLastName().trim().split(" ");

				displayName = first[0] + " " + second[0] + " " + third[0];

				grid.syncChoices[counter] = ContactList
						.getPhoneSummary(ContactList.contacts[counter]);

				if (ContactList.suppressSelection) {
					grid.syncChecked[counter] = true;
				} else {
					grid.syncChecked[counter] = false;
				}

			}

			Uri allContacts;
			ContentValues values;
			ContentResolver resolver = grid.getContentResolver();

			String columns[] = { BaseColumns._ID, Contacts.Groups.NAME,
					Contacts.Groups.SYSTEM_ID };

			// The query filters groups by a fixed name, and _ID comes first in columns, so
			// getInt(0) reads the group id.
			Cursor searchedContacts = resolver.query(
					Contacts.Groups.CONTENT_URI, columns, "name='RemoSync'",
					null, Contacts.Groups.NAME);
			// A missing group is inserted and then queried again, so the cursor points at the new
			// row; the first cursor is closed before it is replaced.
			if (searchedContacts.getCount() == 0) {

				allContacts = Contacts.Groups.CONTENT_URI;
				values = new ContentValues();
				values.put(Contacts.Groups.NAME, "RemoSync");
				grid.getContentResolver().insert(allContacts, values);
				values.clear();
				searchedContacts.close();
				searchedContacts = resolver.query(Contacts.Groups.CONTENT_URI,
						columns, "name='RemoSync'", null, Contacts.Groups.NAME);
				searchedContacts.moveToFirst();
				int contactID = searchedContacts.getInt(0);
			} else {

				searchedContacts.moveToFirst();
				int contactID = searchedContacts.getInt(0);
			}

			searchedContacts.close();

			allContacts = Contacts.People.CONTENT_URI;

			values = new ContentValues();

			Uri phones = Uri.withAppendedPath(allContacts, "phones");

			Uri contactMethods = Uri.withAppendedPath(allContacts,
					"contact_methods");

			// The insert loop runs once per loaded contact, not once per picker row.
			int counter = ContactList.contacts.length;

			ContactRecord contacts[] = ContactList.contacts;

			// ScheduleManager.counter is the total that ProgressHandler's code 31 shows as "N of
			// total", and newContactCount restarts at 0 for this run.
			ScheduleManager.counter = counter;

			ContactSync.newContactCount = 0;

			for (int position = 0; position < counter; position++) {

				if (!EASSync.flgRestoring) {

					// One message 31 and one count increment happen per inserted contact, so after
					// a full run newContactCount equals the contact total.
					grid.resultHandler.sendEmptyMessage(31);
					ContactSync.newContactCount = ContactSync.newContactCount + 1;
					values = new ContentValues();
					String arrayOfPhones[] = contacts[position].getPhones();

					String arrayOfAddresses[] = contacts[position].getAddressLines();

					// Blank name parts are skipped and the result is trimmed. For example, a blank
					// first name, "Q" and "Smith" give " Q Smith", which is stored as "Q Smith".
					String displayInput = "";

					if (contacts[position].getFirstName().trim().length() > 0) {
						displayInput = contacts[position].getFirstName().trim();
					}

					if (contacts[position].getMiddleName().trim().length() > 0) {
						displayInput = displayInput + " "
								+ contacts[position].getMiddleName().trim();
					}

					if (contacts[position].getLastName().trim().length() > 0) {
						displayInput = displayInput + " "
								+ contacts[position].getLastName().trim();
					}

					values.put(Contacts.People.NAME, displayInput.trim());

					// insert returns the new person's Uri. Its phone and contact-method
					// sub-directories are built from it, and querying it gives the _ID that
					// addToGroup needs.
					Uri newContactId = resolver.insert(
							Contacts.People.CONTENT_URI, values);

					values.clear();

					Uri newContactPhones = Uri.withAppendedPath(
							newContactId, Contacts.People.Phones.CONTENT_DIRECTORY);
					Uri newContactMethods = Uri.withAppendedPath(
							newContactId, Contacts.People.ContactMethods.CONTENT_DIRECTORY);

					Cursor cursor = resolver.query(newContactId,
							null, null, null, null);

					cursor.moveToLast();
					int rawId = cursor.getInt(cursor
							.getColumnIndex(BaseColumns._ID));

					cursor.close();

					Contacts.People.addToGroup(resolver, rawId, "RemoSync");

					// Phone slots map by index: 2 is mobile, 1 home, 4 work, 0 work fax and 3
					// other, and blank slots are skipped. getPhones must return at least five
					// entries, or the index error ends the whole run through the catch below.
					if (arrayOfPhones[2].trim().length() > 0) {
						values.put(Contacts.People.Phones.TYPE,
								Contacts.People.Phones.TYPE_MOBILE);
						values.put(Contacts.People.Phones.NUMBER,
								arrayOfPhones[2].trim());
						resolver
								.insert(newContactPhones, values);

						values.clear();
					}

					if (arrayOfPhones[1].trim().trim().length() > 0) {
						values.put(Contacts.People.Phones.TYPE,
								Contacts.People.Phones.TYPE_HOME);
						values.put(Contacts.People.Phones.NUMBER,
								arrayOfPhones[1].trim());
						resolver
								.insert(newContactPhones, values);
						values.clear();

					}

					if (arrayOfPhones[4].trim().length() > 0) {
						values.put(Contacts.People.Phones.TYPE,
								Contacts.People.Phones.TYPE_WORK);
						values.put(Contacts.People.Phones.NUMBER,
								arrayOfPhones[4].trim());
						resolver
								.insert(newContactPhones, values);
						values.clear();

					}

					if (arrayOfPhones[0].trim().length() > 0) {
						values.put(Contacts.People.Phones.TYPE,
								Contacts.People.Phones.TYPE_FAX_WORK);
						values.put(Contacts.People.Phones.NUMBER,
								arrayOfPhones[0].trim());
						resolver
								.insert(newContactPhones, values);
						values.clear();

					}

					if (arrayOfPhones[3].trim().length() > 0) {
						values.put(Contacts.People.Phones.TYPE,
								Contacts.People.Phones.TYPE_OTHER);
						values.put(Contacts.People.Phones.NUMBER,
								arrayOfPhones[3].trim());
						resolver
								.insert(newContactPhones, values);
						values.clear();

					}

					// Emails are tested after trimming but stored as returned. Primary is filed as
					// home, secondary as work and tertiary as other.
					if ((contacts[position].getEmailPrimary().trim().length() > 0)) {
						values.put(Contacts.ContactMethods.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethods.DATA,
								contacts[position].getEmailPrimary());
						values.put(Contacts.ContactMethods.TYPE,
								Contacts.ContactMethods.TYPE_HOME);
						resolver.insert(newContactMethods,
								values);
						values.clear();
					}

					if ((contacts[position].getEmailSecondary().trim().length() > 0)) {
						values.put(Contacts.ContactMethods.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethods.DATA,
								contacts[position].getEmailSecondary());
						values.put(Contacts.ContactMethods.TYPE,
								Contacts.ContactMethods.TYPE_WORK);
						resolver.insert(newContactMethods,
								values);
						values.clear();
					}

					if ((contacts[position].getEmailTertiary().trim().length() > 0)) {
						values.put(Contacts.ContactMethods.KIND,
								Contacts.KIND_EMAIL);
						values.put(Contacts.ContactMethods.DATA,
								contacts[position].getEmailTertiary());
						values.put(Contacts.ContactMethods.TYPE,
								Contacts.ContactMethods.TYPE_OTHER);
						resolver.insert(newContactMethods,
								values);
						values.clear();
					}

					String strAddress1 = "";
					String strAddress2 = "";
					String strAddress3 = "";

					if (arrayOfAddresses[0].trim().length() > 0) {
						strAddress1 = arrayOfAddresses[0] + "\n";
					}

					if (arrayOfAddresses[1].trim().length() > 0) {
						strAddress1 = strAddress1 + arrayOfAddresses[1] + "\n";
					}

					if (arrayOfAddresses[2].trim().length() > 0) {
						strAddress1 = strAddress1 + arrayOfAddresses[2] + "\n";
					}

					if (arrayOfAddresses[3].trim().length() > 0) {
						strAddress1 = strAddress1 + arrayOfAddresses[3] + "\n";
					}

					if (arrayOfAddresses[4].trim().length() > 0) {
						strAddress1 = strAddress1 + arrayOfAddresses[4] + "\n";
					}

					if (arrayOfAddresses[5].trim().length() > 0) {
						strAddress2 = arrayOfAddresses[5] + "\n";
					}

					if (arrayOfAddresses[6].trim().length() > 0) {
						strAddress2 = strAddress2 + arrayOfAddresses[6] + "\n";
					}

					if (arrayOfAddresses[7].trim().length() > 0) {
						strAddress2 = strAddress2 + arrayOfAddresses[7] + "\n";
					}

					if (arrayOfAddresses[8].trim().length() > 0) {
						strAddress2 = strAddress2 + arrayOfAddresses[8] + "\n";
					}

					if (arrayOfAddresses[9].trim().length() > 0) {
						strAddress2 = strAddress2 + arrayOfAddresses[9] + "\n";
					}

					if (arrayOfAddresses[10].trim().length() > 0) {
						strAddress3 = arrayOfAddresses[10] + "\n";
					}

					if (arrayOfAddresses[11].trim().length() > 0) {
						strAddress3 = strAddress3 + arrayOfAddresses[11] + "\n";
					}

					if (arrayOfAddresses[12].trim().length() > 0) {
						strAddress3 = strAddress3 + arrayOfAddresses[12] + "\n";
					}

					if (arrayOfAddresses[13].trim().length() > 0) {
						strAddress3 = strAddress3 + arrayOfAddresses[13] + "\n";
					}

					if (arrayOfAddresses[14].trim().length() > 0) {
						strAddress3 = strAddress3 + arrayOfAddresses[14] + "\n";
					}

					// Each of the three addresses is inserted only if it has non-blank text, and
					// the stored value keeps its trailing newline.
					if (strAddress1.trim().length() > 0) {
						values.put(Contacts.ContactMethods.KIND,
								Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethods.DATA,
								strAddress1);
						values.put(Contacts.ContactMethods.TYPE,
								Contacts.ContactMethods.TYPE_HOME);
						resolver.insert(newContactMethods,
								values);
						values.clear();
					}

					if (strAddress2.trim().length() > 0) {
						values.put(Contacts.ContactMethods.KIND,
								Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethods.DATA,
								strAddress2);
						values.put(Contacts.ContactMethods.TYPE,
								Contacts.ContactMethods.TYPE_WORK);
						resolver.insert(newContactMethods,
								values);
						values.clear();
					}
					if (strAddress3.trim().length() > 0) {
						values.put(Contacts.ContactMethods.KIND,
								Contacts.KIND_POSTAL);
						values.put(Contacts.ContactMethods.DATA,
								strAddress3);
						values.put(Contacts.ContactMethods.TYPE,
								Contacts.ContactMethods.TYPE_OTHER);
						resolver.insert(newContactMethods,
								values);
						values.clear();

					}

				}
			}

			// The same finishActivity(9) call also runs after any exception or OutOfMemoryError.
			// The activity this grid started with request code 9 is therefore closed even when the
			// sync stops partway.
			grid.finishActivity(9);
		} catch (Exception e) {

			grid.finishActivity(9);
		} catch (OutOfMemoryError e) {

			grid.finishActivity(9);
		}
	}

	final MenuGrid grid;

}
