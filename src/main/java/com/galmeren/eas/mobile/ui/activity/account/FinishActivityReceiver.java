/*
 * Broadcast receiver that finishes the owning SettingsExpList when its broadcast arrives. It also
 * clears ScheduleManager.monthSet and moves EASSync.iMenuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class FinishActivityReceiver extends BroadcastReceiver {
    FinishActivityReceiver(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    	owner.finish();
        ScheduleManager.monthSet = false;
        // Any other counter value is left unchanged.
        if(EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }

    final SettingsExpList owner;
}
