/*
 * Opens the monthly weekday list by calling the static showMonthlyWeekdayDialog with the stored
 * activity, since the helper itself holds no instance.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowMonthlyWeekDayList implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowMonthlyWeekDayList(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showMonthlyWeekdayDialog(this.activity);
    }
}
