/*
 * Broadcast receiver that closes the search form when its broadcast arrives, clears
 * ScheduleManager.monthSet, and moves EASSync.iMenuCounter from 3 to 1, leaving any other value
 * unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SearchMailFinishReceiver extends BroadcastReceiver {
    final SearchMail searchMail;

    SearchMailFinishReceiver(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.searchMail.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
