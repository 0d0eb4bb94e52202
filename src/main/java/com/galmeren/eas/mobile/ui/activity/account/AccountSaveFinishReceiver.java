/*
 * Receiver that closes its AccountSaveSuccess activity when any broadcast reaches it, then resets
 * the static ScheduleManager.monthSet flag and the EASSync menu counter.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class AccountSaveFinishReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
        ScheduleManager.monthSet = false;
        // Only a counter of 3 goes back to 1; any other value stays as it is.
        if (EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }

    final AccountSaveSuccess activity;

    AccountSaveFinishReceiver(AccountSaveSuccess accountsavesuccess) {
        super();
        this.activity = accountsavesuccess;
    }
}
