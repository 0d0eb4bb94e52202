/*
 * Dialog click listener whose onClick does nothing with the dialog or button index, and never
 * reads the ContactList reference it keeps.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    final ContactList contactList;

    CancelClickListener2(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
