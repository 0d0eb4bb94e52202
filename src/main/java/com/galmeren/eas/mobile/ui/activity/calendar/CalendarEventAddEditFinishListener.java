/*
 * Dialog button handler that closes the add/edit activity with RESULT_OK (-1), whichever button
 * index is passed.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class CalendarEventAddEditFinishListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditFinishListener(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The result is set before finish() so that it reaches the caller.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
