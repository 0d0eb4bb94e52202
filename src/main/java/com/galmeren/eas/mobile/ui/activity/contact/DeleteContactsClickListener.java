/*
 * Deletes the contacts picked in a ContactList dialog and then restarts the contact list. On click
 * it walks the activity's checkedItems flags by index against the static ContactList.contacts
 * array, then treats the contact at the stored position the same way. A contact with a blank
 * server id is removed from the account's reference table; any other contact gets status 2 and is
 * updated through ContactReferenceDatabase. The cipher is set up first and cleared in finally,
 * along with closing the database, whether the work succeeds or throws.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class DeleteContactsClickListener implements DialogInterface.OnClickListener {
    final ContactList contactList;
    final int position;

    DeleteContactsClickListener(ContactList contactList, int position) {
        this.contactList = contactList;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ContactReferenceDatabase contactRefDb = new ContactReferenceDatabase(contactList.context);
        try {
            ScheduleManager.initCipher();
            // checkedItems sets the loop bound, so ContactList.contacts must be at least as long
            // as it, or indexing throws into the outer catch.
            int length = contactList.checkedItems.length;
            for (int i2 = 0; i2 < length; i2++) {
                if (contactList.checkedItems[i2]) {
                    // Contacts never sent to the server are removed locally; others are marked for deletion
                    if (ContactList.contacts[i2].getServerId().trim().length() == 0) {
                        // The table name is a fixed prefix plus a hash of the account name, so
                        // each account has its own reference table.
                        contactRefDb.deleteRow("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(contactList.account.getName()), "_id", ContactList.contacts[i2].getId());
                    } else {
                        ContactList.contacts[i2].setStatus(2);
                        contactRefDb.update(ContactList.contacts[i2], true, contactList.account.getName());
                    }
                }
            }
            // Failures while handling the position contact are swallowed here, so the list is
            // still cleared and restarted below.
            try {
                if (ContactList.contacts[position].getServerId().trim().length() == 0) {
                    contactRefDb.deleteRow("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(contactList.account.getName()), "_id", ContactList.contacts[position].getId());
                } else {
                    ContactList.contacts[position].setStatus(2);
                    contactRefDb.update(ContactList.contacts[position], true, contactList.account.getName());
                }
                // This unregister sits after the position update in the same try, so it is skipped
                // when that update throws.
                contactList.unregisterReceiver(contactList.wipeReceiver);
            } catch (Exception e) {
            }
            ContactList.contacts = null;
            contactList.finish();
            ContactList.suppressSelection = false;
            Intent contactIntent = new Intent(contactList.context, ContactList.class);
            Bundle contactParamBundle = new Bundle();
            contactParamBundle.putBoolean("SEARCH", false);
            contactParamBundle.putString("QUERY", "");
            contactIntent.putExtras(contactParamBundle);
            // Request code 9 is the same one SyncMessageHandler later closes with
            // finishActivity(9).
            contactList.startActivityForResult(contactIntent, 9);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Runs after a caught exception too, so the database is closed and the cipher cleared
            // on every path.
            contactRefDb.close();
            ScheduleManager.clearCipher();
        }
    }
}
