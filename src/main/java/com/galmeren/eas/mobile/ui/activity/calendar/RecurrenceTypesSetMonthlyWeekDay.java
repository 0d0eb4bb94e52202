/*
 * List handler for the monthly weekday dialog: index which picks a label from weekdayOptionNames
 * for monthlyWeekDayField, then the dialog is cancelled. The array must follow the item order.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceTypesSetMonthlyWeekDay implements DialogInterface.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSetMonthlyWeekDay(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.monthlyWeekDayField.setText(this.activity.weekdayOptionNames[which]);
        dialog.cancel();
    }
}
