/*
 * Closes the event edit screen when its broadcast arrives and resets shared calendar menu state.
 * ScheduleManager.monthSet becomes false, and EASSync.iMenuCounter becomes 1 only if it was 3.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class CalendarEventEditCloseReceiver extends BroadcastReceiver {
    final CalendarEventEdit edit;

    CalendarEventEditCloseReceiver(CalendarEventEdit calendarEventEdit) {
        this.edit = calendarEventEdit;
    }

    public final void onReceive(Context context, Intent intent) {
        this.edit.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
