/*
 * Runs on a background thread. It moves the selected date seven days forward, replaces the entry,
 * flag and hour-cell arrays with empty ones and rebuilds the week around the new date. It then
 * copies the date into viewCal, recenters the view, schedules a redraw and closes the progress
 * screen started with request code 17.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.lang.reflect.Array;

final class NextWeekLoader extends Thread
{

    NextWeekLoader(CalendarWeekView calendarweekview)
    {
        super();
        view = calendarweekview;
    }

    public final void run()
    {
        // Field 5 is the day of the month. Adding 7 carries into the next month, so the 28th of a
        // 30-day month becomes the 5th.
        view.selectedCal.add(5, 7);
        view.weekEntries = null;
        CalendarWeekView entriesView = view;
        int entryDims[] = new int[3];
        entryDims[0] = 8;
        entryDims[1] = 24;
        entryDims[2] = 24;
        // Fresh arrays start with every cell null or false, so no entries from the previous week
        // survive.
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
        view.setWeekFromDate(view.selectedCal.get(2), view.selectedCal.get(5), view.selectedCal.get(1));
        // Sets viewCal from selectedCal after the move, so both hold the same year, month, day,
        // hour and minute.
        view.viewCal.set(view.selectedCal.get(1), view.selectedCal.get(2), view.selectedCal.get(5), view.selectedCal.get(11), view.selectedCal.get(12));
        CalendarWeekView.centerOnWeek(view, false);
        view.calendarView.postInvalidate();
        view.finishActivity(17);
    }

    final CalendarWeekView view;
}
