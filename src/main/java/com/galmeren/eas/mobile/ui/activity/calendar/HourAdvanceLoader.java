/*
 * Runs on a background thread. It moves the selected time one hour later, clears the entry, flag
 * and hour-cell arrays, shifts the visible hour range by one and selects the first entry again. It
 * ends by scheduling a redraw and closing the progress screen with request code 17.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.lang.reflect.Array;

final class HourAdvanceLoader extends Thread
{

    HourAdvanceLoader(CalendarWeekView calendarweekview)
    {
        super();
        view = calendarweekview;
    }

    public final void run()
    {
        // Field 10 is Calendar.HOUR, so 9:00 becomes 10:00, and 23:00 carries into the next day.
        view.selectedCal.add(10, 1);
        view.weekEntries = null;
        CalendarWeekView entriesView = view;
        int entryDims[] = new int[3];
        entryDims[0] = 8;
        entryDims[1] = 25;
        entryDims[2] = 25;
        entriesView.weekEntries = (String[][][])Array.newInstance(String.class, entryDims);
        view.entryFlags = null;
        CalendarWeekView flagsView = view;
        int flagDims[] = new int[3];
        flagDims[0] = 8;
        flagDims[1] = 25;
        flagDims[2] = 25;
        flagsView.entryFlags = (boolean[][][])Array.newInstance(Boolean.TYPE, flagDims);
        view.hourCellStrings = null;
        CalendarWeekView cellsView = view;
        int cellDims[] = new int[2];
        cellDims[0] = 8;
        cellDims[1] = 24;
        cellsView.hourCellStrings = (String[][])Array.newInstance(String.class, cellDims);
        CalendarWeekView.markNeedsRefresh(view);
        CalendarWeekView endView = view;
        // Both bounds move by one, so the visible span keeps its length: hours 8 to 17 become 9 to
        // 18.
        endView.endHour = 1 + endView.endHour;
        CalendarWeekView startView = view;
        startView.startHour = 1 + startView.startHour;
        // Resets the slot index to 0 before selectFirstEntry, so the selection starts from the
        // first slot of the new range.
        view.slotIndex = 0;
        view.selectFirstEntry();
        view.calendarView.postInvalidate();
        view.finishActivity(17);
    }

    final CalendarWeekView view;
}
