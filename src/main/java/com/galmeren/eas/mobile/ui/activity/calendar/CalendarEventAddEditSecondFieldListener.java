/*
 * On click, shows the add/edit activity's dialog with id 8, then gives touch focus to its
 * start-time field.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventAddEditSecondFieldListener implements View.OnClickListener {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditSecondFieldListener(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    public final void onClick(View view) {
        this.activity.showDialog(8);
        this.activity.startTimeField.requestFocusFromTouch();
    }
}
