/*
 * Pairs with RecurrenceTypesSelectYearlyDate: a click unchecks yearly-date and focuses
 * yearly-instance, leaving yearly-instance's checked state untouched.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectYearlyInstance implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectYearlyInstance(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.radioYearlyDate.setChecked(false);
        this.activity.radioYearlyInstance.requestFocusFromTouch();
    }
}
