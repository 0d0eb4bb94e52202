/*
 * Click handler that branches on allDayCheck: when it is checked, saveEvent runs; when it is not,
 * the editor's access$1700 helper runs. In both cases allDayCheck then takes focus from touch.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventCheckClickListener
    implements android.view.View.OnClickListener {

    final CalendarEventAddEdit eventEditor;

    CalendarEventCheckClickListener(CalendarEventAddEdit view) {
        eventEditor = view;
    }

    @Override
    public final void onClick(View view) {
        if (eventEditor.allDayCheck.isChecked())
            eventEditor.saveEvent();
        else
            CalendarEventAddEdit.access$1700(eventEditor);
        eventEditor.allDayCheck.requestFocusFromTouch();
    }

}
