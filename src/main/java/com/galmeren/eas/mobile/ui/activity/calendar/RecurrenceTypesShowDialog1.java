/*
 * Opens the activity's managed dialog with id 1; Activity.showDialog builds it in onCreateDialog
 * on first use and reuses it afterwards.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesShowDialog1 implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesShowDialog1(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.showDialog(1);
    }
}
