/*
 * Broadcast receiver that closes the UniversalContacts screen on a broadcast and resets the shared
 * month flag and menu counter.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class UniversalContactsFinishReceiver extends BroadcastReceiver
{
    final UniversalContacts contacts;
    
    UniversalContactsFinishReceiver(final UniversalContacts universalcontacts)
    {
        super();
        this.contacts = universalcontacts;
    }
    
    public final void onReceive(final Context arg0, final Intent arg1)
    {
        this.contacts.finish();
        // The flag is cleared unconditionally; iMenuCounter becomes 1 only when it was 3.
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3)
        	EASSync.iMenuCounter = 1;
    }
}
