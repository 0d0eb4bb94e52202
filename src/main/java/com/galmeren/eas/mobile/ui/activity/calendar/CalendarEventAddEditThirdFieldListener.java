/*
 * On click, shows the add/edit activity's dialog with id 9, then gives touch focus to its end-date
 * field.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventAddEditThirdFieldListener implements View.OnClickListener {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditThirdFieldListener(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    public final void onClick(View view) {
        this.activity.showDialog(9);
        this.activity.endDateField.requestFocusFromTouch();
    }
}
