/*
 * Makes no-end the only end option by unchecking end-after and end-by, then focuses no-end; its
 * own checked state is not set here.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectNoEnd implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectNoEnd(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.radioEndAfter.setChecked(false);
        this.activity.radioEndBy.setChecked(false);
        this.activity.radioNoEnd.requestFocusFromTouch();
    }
}
