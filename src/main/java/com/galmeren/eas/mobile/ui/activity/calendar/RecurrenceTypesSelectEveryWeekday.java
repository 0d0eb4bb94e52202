/*
 * Pairs with RecurrenceTypesSelectEveryDay: a click unchecks the every-day button and focuses
 * every-weekday, leaving every-weekday's checked state untouched.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesSelectEveryWeekday implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectEveryWeekday(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.radioEveryDay.setChecked(false);
        this.activity.radioEveryWeekday.requestFocusFromTouch();
    }
}
