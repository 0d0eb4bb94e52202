/*
 * Keeps the day-of-month and month-instance radio buttons apart: a click here unchecks
 * month-instance and moves focus to day-of-month, whose own checked state is not changed here.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectDayOfMonth implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectDayOfMonth(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.radioMonthInstance.setChecked(false);
        this.activity.radioDayOfMonth.requestFocusFromTouch();
    }
}
