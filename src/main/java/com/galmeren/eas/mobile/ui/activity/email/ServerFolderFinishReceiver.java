/*
 * Broadcast receiver that finishes the folder screen on receipt, sets ScheduleManager.monthSet to
 * false, and resets EASSync.iMenuCounter to 1 only when it currently holds 3.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ServerFolderFinishReceiver extends BroadcastReceiver {
    final ServerFolder serverFolder;

    ServerFolderFinishReceiver(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.serverFolder.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
