/*
 * List handler for the month dialog: the item index which selects a label from monthAbbreviations
 * for monthsOfYearField, then the dialog is cancelled. The array must follow the dialog's item
 * order.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceTypesSetMonthOfYear implements DialogInterface.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSetMonthOfYear(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.monthsOfYearField.setText(this.activity.monthAbbreviations[which]);
        dialog.cancel();
    }
}
