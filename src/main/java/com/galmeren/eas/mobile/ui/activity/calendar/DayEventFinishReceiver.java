/*
 * Broadcast receiver that closes CalendarDayEventView when its broadcast arrives. It then clears
 * ScheduleManager.monthSet and resets EASSync.iMenuCounter, state shared with the rest of the app.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class DayEventFinishReceiver extends BroadcastReceiver {
    final CalendarDayEventView dayEventView;

    DayEventFinishReceiver(CalendarDayEventView view) {
        this.dayEventView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.dayEventView.finish();
        ScheduleManager.monthSet = false;
        // The counter is reset to 1 only when it is 3; any other value stays as it is.
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
