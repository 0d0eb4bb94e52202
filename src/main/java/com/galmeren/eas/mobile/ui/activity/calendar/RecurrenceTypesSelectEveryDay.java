/*
 * Pairs with RecurrenceTypesSelectEveryWeekday: a click unchecks the every-weekday button and
 * focuses every-day, leaving every-day's checked state untouched.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectEveryDay implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectEveryDay(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.radioEveryWeekday.setChecked(false);
        this.activity.radioEveryDay.requestFocusFromTouch();
    }
}
