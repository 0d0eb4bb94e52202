/*
 * Closes the week view activity when it receives a broadcast, and clears the schedule month flag.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ActivityFinishReceiver extends BroadcastReceiver
{

    ActivityFinishReceiver(CalendarWeekView calendarweekview)
    {
        super();
        view = calendarweekview;
    }

    public final void onReceive(Context context, Intent intent)
    {
        view.finish();
        ScheduleManager.monthSet = false;
        // Only a counter value of 3 is reset to 1. Any other value is left unchanged.
        if(EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }

    final CalendarWeekView view;
}
