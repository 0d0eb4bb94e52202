/*
 * Broadcast receiver that closes its DisplayContact screen on any broadcast it is registered for,
 * then resets state shared through static fields.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class DisplayContactFinishReceiver extends BroadcastReceiver
{
    final DisplayContact contact;
    
    DisplayContactFinishReceiver(final DisplayContact displaycontact)
    {
        super();
        this.contact = displaycontact;
    }
    
    public final void onReceive(final Context arg0, final Intent arg1)
    {
        this.contact.finish();
        // The static month flag is cleared, and iMenuCounter changes only from 3 to 1; every other
        // value is kept.
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3)
        	EASSync.iMenuCounter = 1;
    }
}
