/*
 * Opens the activity's managed dialog with id 0; Activity.showDialog builds it in onCreateDialog
 * on first use and reuses it afterwards.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowDialog0 implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowDialog0(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.showDialog(0);
    }
}
