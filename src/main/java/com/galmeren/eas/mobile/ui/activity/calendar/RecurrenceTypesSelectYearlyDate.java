/*
 * Pairs with RecurrenceTypesSelectYearlyInstance: a click unchecks yearly-instance and focuses
 * yearly-date, leaving yearly-date's checked state untouched.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectYearlyDate implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectYearlyDate(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.radioYearlyInstance.setChecked(false);
        this.activity.radioYearlyDate.requestFocusFromTouch();
    }
}
