/*
 * Click handler that opens the editor's dialog with id 10 through showDialog and then moves touch
 * focus to endTimeField.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventDialogClickListener
    implements android.view.View.OnClickListener {

    final CalendarEventAddEdit eventEditor;

    CalendarEventDialogClickListener(CalendarEventAddEdit view) {
        eventEditor = view;
    }

    @Override
    public final void onClick(View view) {
        eventEditor.showDialog(10);
        eventEditor.endTimeField.requestFocusFromTouch();
    }

}
