/*
 * Dialog button handler that leaves the month view, whatever button index it gets. It dismisses
 * the dialog, finishes the view, sets EASSync.iMenuCounter to 1, and clears EASSync.flgMenuShown
 * and ScheduleManager.monthSet.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class CalendarMonthViewExitDialogListenerB implements DialogInterface.OnClickListener {
    final CalendarMonthView view;

    CalendarMonthViewExitDialogListenerB(CalendarMonthView calendarMonthView) {
        this.view = calendarMonthView;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ScheduleManager.monthSet = false;
        EASSync.iMenuCounter = 1;
        this.view.finish();
        EASSync.flgMenuShown = false;
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
