/*
 * Cancels the date/time screen: it unregisters the wipe receiver, returns RESULT_CANCELED (0) and
 * finishes.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventDateTimeCancelListener implements View.OnClickListener {
    final CalendarEventDateTimeSettings settings;

    CalendarEventDateTimeCancelListener(CalendarEventDateTimeSettings calendarEventDateTimeSettings) {
        this.settings = calendarEventDateTimeSettings;
    }

    public final void onClick(View view) {
        try {
            // The empty catch ignores the error thrown for a receiver that is not registered, so
            // cancelling still finishes.
            this.settings.unregisterReceiver(this.settings.wipeReceiver);
        } catch (Exception e) {
        }
        this.settings.setResult(0);
        this.settings.finish();
    }
}
