/*
 * Opens the yearly month list by calling the static showYearlyMonthDialog with the stored
 * activity, since the helper itself holds no instance.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowYearlyMonthList implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowYearlyMonthList(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showYearlyMonthDialog(this.activity);
    }
}
