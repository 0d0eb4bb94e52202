/*
 * Dialog click listener that calls saveContacts(true) on its ContactList, ignoring the dialog and
 * button index; the deselect listeners pass false.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class SelectAllClickListener implements DialogInterface.OnClickListener {
    final ContactList contactList;

    SelectAllClickListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.contactList.saveContacts(true);
    }
}
