/*
 * Makes end-by the only end option by unchecking no-end and end-after, then moves focus to end-by;
 * its own checked state is not set here.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectEndBy implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectEndBy(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.radioNoEnd.setChecked(false);
        this.activity.radioEndAfter.setChecked(false);
        this.activity.radioEndBy.requestFocusFromTouch();
    }
}
