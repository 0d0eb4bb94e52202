/*
 * Implements k and keeps a ContactList reference, declaring no methods of its own.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import com.a.a.a.a.k;

final class SetupFinishedListener implements k {
    final ContactList contactList;

    SetupFinishedListener(ContactList contactList) {
        this.contactList = contactList;
    }
}
