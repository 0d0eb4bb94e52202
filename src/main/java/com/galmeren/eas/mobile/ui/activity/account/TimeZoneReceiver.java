/*
 * On any broadcast it receives, this closes its RTimeZone screen, sets ScheduleManager.monthSet to
 * false and changes EASSync.iMenuCounter from 3 to 1, leaving any other value unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class TimeZoneReceiver extends BroadcastReceiver {

    final RTimeZone zone;
    
    TimeZoneReceiver(RTimeZone rTimeZone) {
        super();
        zone = rTimeZone;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        zone.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }
}
