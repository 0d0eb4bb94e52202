/*
 * Save button handler: unregisters the activity's screenStateReceiver, then calls saveRecurrence.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class RecurrenceTypesUnregisterReceiverReset implements View.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesUnregisterReceiverReset(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // unregisterReceiver throws when the receiver is not registered; the error is swallowed so
        // saving still runs.
        try {
            this.activity.unregisterReceiver(this.activity.screenStateReceiver);
        } catch (Exception e) {
            // Ignore exception
        }
        this.activity.saveRecurrence();
    }
}
