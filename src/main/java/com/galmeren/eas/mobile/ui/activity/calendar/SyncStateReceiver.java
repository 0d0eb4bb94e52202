/*
 * Broadcast receiver that, for any intent it gets, closes the reminder settings screen, clears
 * ScheduleManager.monthSet and resets EASSync.iMenuCounter from 3 to 1.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class SyncStateReceiver extends BroadcastReceiver {
    final ReminderSettings settings;

    SyncStateReceiver(ReminderSettings setting){
        settings=setting;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    	settings.finish();
    	com.galmeren.eas.util.ScheduleManager.monthSet = false; 
    	// Other counter values are left unchanged.
    	if (EASSync.iMenuCounter == 3){

    		EASSync.iMenuCounter = 1;
    	}
    }
}
