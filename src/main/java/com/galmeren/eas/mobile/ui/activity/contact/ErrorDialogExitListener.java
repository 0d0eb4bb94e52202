/*
 * Click listener for the error dialog that SyncMessageHandler builds; it closes ContactList only
 * when PolicyHandler.policyUpdateRequired is set, and otherwise the click leaves the activity
 * open.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ErrorDialogExitListener implements DialogInterface.OnClickListener {
    final ContactList contactList;

    ErrorDialogExitListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (PolicyHandler.policyUpdateRequired) {
            // unregisterReceiver throws when the receiver is not registered, so that failure is
            // swallowed and finish still runs.
            try {
                this.contactList.unregisterReceiver(this.contactList.wipeReceiver);
            } catch (Exception e) {
            }
            this.contactList.finish();
        }
    }
}
