/*
 * Opens the yearly instance list by calling the static showYearlyInstanceDialog with the stored
 * activity, since the helper itself holds no instance.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowYearlyInstanceList implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowYearlyInstanceList(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showYearlyInstanceDialog(this.activity);
    }
}
