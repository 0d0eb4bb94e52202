/*
 * On any received broadcast, this closes its ScheduledList and then resets shared static state:
 * ScheduleManager.monthSet becomes false and EASSync.iMenuCounter goes from 3 to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ScheduledListReceiver extends BroadcastReceiver {

    final ScheduledList list;
    
    ScheduledListReceiver(ScheduledList scheduledList) {
        super();
        list = scheduledList;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        list.finish();
        ScheduleManager.monthSet = false;
        // Counter values other than 3 stay unchanged.
        if (EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }
}
