/*
 * Click listener for the event edit screen whose onClick does nothing, so clicks on its view have
 * no effect.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventEditPlaceholderListenerD implements View.OnClickListener {
    final CalendarEventEdit edit;

    CalendarEventEditPlaceholderListenerD(CalendarEventEdit calendarEventEdit) {
        this.edit = calendarEventEdit;
    }

    public final void onClick(View view) {
    }
}
