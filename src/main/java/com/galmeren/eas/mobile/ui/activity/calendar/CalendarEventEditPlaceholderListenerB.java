/*
 * Click listener for the event edit screen whose onClick does nothing, so clicks on its view have
 * no effect.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventEditPlaceholderListenerB implements View.OnClickListener {
    final CalendarEventEdit edit;

    CalendarEventEditPlaceholderListenerB(CalendarEventEdit calendarEventEdit) {
        this.edit = calendarEventEdit;
    }

    public final void onClick(View view) {
    }
}
