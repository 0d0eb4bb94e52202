/*
 * Broadcast receiver that closes the grid activity on any intent it receives, clears
 * ScheduleManager.monthSet, and resets EASSync.iMenuCounter from 3 to 1; other counter values are
 * left as they are.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.util.ScheduleManager;

final class SyncStopReceiver extends BroadcastReceiver {
    final MenuGrid grid;

    SyncStopReceiver(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
	public final void onReceive(Context context, Intent intent) {
        grid.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
