/*
 * On click, opens CalendarEventDateTimeSettings for a result with request code 1. This code sets
 * the result apart from the start-time picker, which opens the same activity with code 0.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class CalendarEventEditOpenEndTimeListener implements View.OnClickListener {
    final CalendarEventEdit edit;

    CalendarEventEditOpenEndTimeListener(CalendarEventEdit calendarEventEdit) {
        this.edit = calendarEventEdit;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.edit, CalendarEventDateTimeSettings.class);
        this.edit.startActivityForResult(intent, 1);
    }
}
