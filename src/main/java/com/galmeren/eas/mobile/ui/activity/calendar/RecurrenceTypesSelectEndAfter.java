/*
 * Makes end-after the only end option by unchecking no-end and end-by, then focuses the clicked
 * button; its own checked state is not set here.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectEndAfter implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectEndAfter(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.radioNoEnd.setChecked(false);
        this.activity.radioEndBy.setChecked(false);
        this.activity.radioEndAfter.requestFocusFromTouch();
    }
}
