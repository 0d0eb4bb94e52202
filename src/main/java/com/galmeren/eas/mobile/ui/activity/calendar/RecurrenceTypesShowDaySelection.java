/*
 * Opens the weekday selection list through the activity's static showWeekdaysDialog; the activity
 * is passed explicitly because the helper is static.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowDaySelection implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowDaySelection(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CalendarRecurrenceTypes.showWeekdaysDialog(this.activity);
    }
}
