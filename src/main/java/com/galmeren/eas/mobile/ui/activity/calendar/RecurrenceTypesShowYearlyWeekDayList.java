/*
 * Opens the yearly weekday list by calling the static showYearlyWeekdayDialog with the stored
 * activity, since the helper itself holds no instance.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowYearlyWeekDayList implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowYearlyWeekDayList(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showYearlyWeekdayDialog(this.activity);
    }
}
