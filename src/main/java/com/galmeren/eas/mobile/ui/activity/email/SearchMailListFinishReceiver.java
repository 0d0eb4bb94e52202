/*
 * Broadcast receiver that finishes the search result list on receipt, sets the shared
 * ScheduleManager.monthSet flag to false, and changes EASSync.iMenuCounter to 1 only when it is 3.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SearchMailListFinishReceiver extends BroadcastReceiver {
    final SearchMailList searchMailList;

    SearchMailListFinishReceiver(final SearchMailList searchMailList) {
        this.searchMailList = searchMailList;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.searchMailList.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
