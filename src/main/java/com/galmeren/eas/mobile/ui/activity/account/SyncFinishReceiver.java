/*
 * Broadcast receiver that closes the custom schedule screen when the broadcast arrives. It also
 * clears ScheduleManager.monthSet and resets EASSync.iMenuCounter from 3 to 1, leaving other
 * counter values unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SyncFinishReceiver extends BroadcastReceiver {
    final Customschedule settings;

    SyncFinishReceiver(Customschedule settings) {
        this.settings = settings;
    }

    @Override
    public final void onReceive(Context ctx, Intent i) {
        settings.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
