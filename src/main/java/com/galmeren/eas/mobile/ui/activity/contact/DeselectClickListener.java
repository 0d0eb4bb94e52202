/*
 * Dialog click listener that calls saveContacts(false) on its ContactList, ignoring the dialog and
 * button index; it behaves the same as DeselectAllClickListener.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class DeselectClickListener implements DialogInterface.OnClickListener {
    final ContactList contactList;

    DeselectClickListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.contactList.saveContacts(false);
    }
}
