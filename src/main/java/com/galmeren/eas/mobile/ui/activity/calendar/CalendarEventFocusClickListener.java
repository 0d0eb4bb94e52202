/*
 * Click handler whose only effect is to give the editor's locationField focus from touch,
 * whichever view was clicked.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventFocusClickListener
    implements android.view.View.OnClickListener {

    final CalendarEventAddEdit eventEditor;

    CalendarEventFocusClickListener(CalendarEventAddEdit view) {
        eventEditor = view;
    }

    @Override
    public final void onClick(View view) {
        eventEditor.locationField.requestFocusFromTouch();
    }
}
