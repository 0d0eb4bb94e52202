/*
 * Records each toggle in the weekday multi-choice list in the activity's weekdayChecked array. The
 * index which addresses the array directly, so the array needs an entry for every list item.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceTypesMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesMultiChoiceListener(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.activity.weekdayChecked[which] = isChecked;
    }
}
