/*
 * Closes the event search screen when its broadcast arrives and resets shared calendar menu state.
 * ScheduleManager.monthSet becomes false, and EASSync.iMenuCounter becomes 1 only if it was 3.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class CalendarEventSearchCloseReceiver extends BroadcastReceiver {
    final CalendarEventSearch search;

    CalendarEventSearchCloseReceiver(CalendarEventSearch calendarEventSearch) {
        this.search = calendarEventSearch;
    }

    public final void onReceive(Context context, Intent intent) {
        this.search.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
