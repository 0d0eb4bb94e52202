package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class FinishReceiver extends BroadcastReceiver {
    final TaskExpList list;

    FinishReceiver(TaskExpList list) {
        this.list = list;
    }

    /**
     * Closes the list on a remote wipe and clears the month flag. A menu counter of 3 falls back
     * to 1, and any other value stays.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        list.finish();
        com.galmeren.eas.util.ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
