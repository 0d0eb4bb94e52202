/*
 * Dismisses the dialog and finishes ContactList while resetting shared static state:
 * ScheduleManager.monthSet and EASSync.flgMenuShown become false, and EASSync.iMenuCounter is set
 * to 1.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ExitSyncClickListener implements DialogInterface.OnClickListener {
    final ContactList contactList;

    ExitSyncClickListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ScheduleManager.monthSet = false;
        EASSync.iMenuCounter = 1;
        this.contactList.finish();
        ScheduleManager.monthSet = false;
        EASSync.flgMenuShown = false;
        // The counter was already set to 1 in this method, so this test only matters if it changed
        // in between.
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
