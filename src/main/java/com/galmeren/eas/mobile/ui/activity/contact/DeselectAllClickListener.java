/*
 * Dialog click listener that calls saveContacts(false) on its ContactList, ignoring the dialog and
 * button index; SelectAllClickListener passes true instead.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class DeselectAllClickListener implements DialogInterface.OnClickListener {
    final ContactList contactList;

    DeselectAllClickListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.contactList.saveContacts(false);
    }
}
