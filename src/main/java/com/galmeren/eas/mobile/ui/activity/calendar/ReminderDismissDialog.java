/*
 * Dismiss button of the reminder screen. It closes the dialog, clears ScheduleManager.monthSet,
 * sets the EASSync menu counter to 1 and finishes CalendarReminderView.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ReminderDismissDialog implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderDismissDialog(CalendarReminderView view) {
        this.reminderView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        dialog.dismiss();
        ScheduleManager.monthSet = false;
        // The counter is forced to 1 here whatever its value, so the 3-to-1 check below acts only
        // if it is 3 again by then.
        EASSync.iMenuCounter = 1;
        this.reminderView.finish();
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
