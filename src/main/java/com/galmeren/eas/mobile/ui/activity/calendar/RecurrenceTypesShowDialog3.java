/*
 * Opens the activity's managed dialog with id 3; Activity.showDialog builds it in onCreateDialog
 * on first use and reuses it afterwards.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowDialog3 implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowDialog3(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.showDialog(3);
    }
}
