/*
 * Broadcast receiver that, whatever intent arrives, finishes ContactList, clears
 * ScheduleManager.monthSet, and sets EASSync.iMenuCounter back to 1 when it is 3.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SyncFinishReceiver extends BroadcastReceiver {
    final ContactList contactList;

    SyncFinishReceiver(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        this.contactList.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
