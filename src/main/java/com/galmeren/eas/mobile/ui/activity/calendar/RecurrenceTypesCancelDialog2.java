/*
 * Behaves like RecurrenceTypesCancelDialog: the button cancels its dialog and leaves every earlier
 * choice on the activity as it was.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceTypesCancelDialog2 implements DialogInterface.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesCancelDialog2(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
