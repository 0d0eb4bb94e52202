/*
 * List handler for the yearly instance dialog: index which picks a label from ordinalNames for
 * yearlyInstanceField, then the dialog is cancelled. The array must follow the item order.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceTypesSetYearlyInstance implements DialogInterface.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSetYearlyInstance(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.yearlyInstanceField.setText(this.activity.ordinalNames[which]);
        dialog.cancel();
    }
}
