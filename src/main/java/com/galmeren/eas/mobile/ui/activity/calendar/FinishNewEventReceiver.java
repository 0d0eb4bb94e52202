package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

///////////////////////////////////////////////////
//Custom class BroadcastReceiver
final class FinishNewEventReceiver extends BroadcastReceiver 
{
    FinishNewEventReceiver(CalendarNewEvent cne)
    {
        super();
        newEvent = cne;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Mirrors FinishMonthReceiver: closes the event screen, clears monthSet, and sets
        // iMenuCounter to 1 only when it is 3; other values stay.
        newEvent.finish();
        ScheduleManager.monthSet = false;
        
        if (EASSync.iMenuCounter == 3)
        {
            EASSync.iMenuCounter = 1;
        }

        return;
    }

    final CalendarNewEvent newEvent;
}
