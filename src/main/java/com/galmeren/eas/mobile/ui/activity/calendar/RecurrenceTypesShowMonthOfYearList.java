/*
 * Opens the month-of-year list by calling the static showMonthOfYearDialog with the stored
 * activity; picks are handled by RecurrenceTypesSetMonthOfYear.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowMonthOfYearList implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowMonthOfYearList(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showMonthOfYearDialog(this.activity);
    }
}
