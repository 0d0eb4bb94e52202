/*
 * On click, opens ReminderSettings for a result with request code 2, distinct from the codes 0 and
 * 1 that the date/time pickers use.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class CalendarEventEditOpenReminderListener implements View.OnClickListener {
    final CalendarEventEdit edit;

    CalendarEventEditOpenReminderListener(CalendarEventEdit calendarEventEdit) {
        this.edit = calendarEventEdit;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.edit, ReminderSettings.class);
        this.edit.startActivityForResult(intent, 2);
    }
}
