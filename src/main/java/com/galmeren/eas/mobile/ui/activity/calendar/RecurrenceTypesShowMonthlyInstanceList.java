/*
 * Opens the monthly instance list by calling the static showMonthlyInstanceDialog with the stored
 * activity, since the helper itself holds no instance.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowMonthlyInstanceList implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowMonthlyInstanceList(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showMonthlyInstanceDialog(this.activity);
    }
}
