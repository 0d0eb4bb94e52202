/*
 * Handler that turns message codes into ContactList dialogs: code 13 shows dialog 5 and code 14
 * shows dialog 6, each only while the activity is not finishing; any other code is ignored.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

final class DialogShowHandler extends Handler {
    final ContactList contactList;

    DialogShowHandler(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 13:
                // The isFinishing check keeps a dialog from opening on an activity that is already
                // closing.
                if (!this.contactList.isFinishing()) {
                    this.contactList.showDialog(5);
                    return;
                }
                return;
            case 14:
                if (this.contactList.isFinishing()) {
                    return;
                }
                this.contactList.showDialog(6);
                return;
            default:
                return;
        }
    }
}
