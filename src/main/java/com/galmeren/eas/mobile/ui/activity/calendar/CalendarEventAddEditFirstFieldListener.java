/*
 * On click, shows the add/edit activity's dialog with id 7, then gives touch focus to its
 * start-date field.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventAddEditFirstFieldListener implements View.OnClickListener {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditFirstFieldListener(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    public final void onClick(View view) {
        this.activity.showDialog(7);
        this.activity.startDateField.requestFocusFromTouch();
    }
}
