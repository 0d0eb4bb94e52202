/*
 * Click listener that holds the edit screen and a ToggleButton. onClick only reads the button's
 * checked state, while the button flips its own state as usual.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.ToggleButton;

final class CalendarEventEditToggleListener implements View.OnClickListener {
    final CalendarEventEdit edit;
    final ToggleButton toggle;

    CalendarEventEditToggleListener(CalendarEventEdit calendarEventEdit, ToggleButton toggleButton) {
        this.edit = calendarEventEdit;
        this.toggle = toggleButton;
    }

    public final void onClick(View view) {
        this.toggle.isChecked();
    }
}
