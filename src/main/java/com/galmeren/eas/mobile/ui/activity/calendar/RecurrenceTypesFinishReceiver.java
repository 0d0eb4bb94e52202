/*
 * Broadcast receiver that finishes CalendarRecurrenceTypes when its broadcast arrives. It also
 * clears ScheduleManager.monthSet and resets the EASSync menu counter.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class RecurrenceTypesFinishReceiver extends BroadcastReceiver {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesFinishReceiver(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.finish();
        ScheduleManager.monthSet = false;
        // Only the value 3 becomes 1; any other counter value is kept.
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
