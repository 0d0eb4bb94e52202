/*
 * Closes the day view when a broadcast arrives and resets shared navigation state:
 * ScheduleManager.monthSet is cleared and EASSync.iMenuCounter is moved from 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class CalendarFinishReceiver extends BroadcastReceiver
{

    final CalendarDayView view;

    CalendarFinishReceiver(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    public final void onReceive(Context context, Intent intent)
    {
        view.finish();
        ScheduleManager.monthSet = false;
        // Any other counter value is left as it is.
        if(EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }
}
