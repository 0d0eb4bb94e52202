/*
 * Pairs with RecurrenceTypesSelectDayOfMonth: a click unchecks day-of-month and focuses
 * month-instance, leaving month-instance's checked state untouched.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectMonthInstance implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectMonthInstance(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.radioDayOfMonth.setChecked(false);
        this.activity.radioMonthInstance.requestFocusFromTouch();
    }
}
