/*
 * Runs on a background thread after a date pick. It replaces the week view's entry, flag and
 * hour-cell arrays with empty ones, then rebuilds the week around the selected date and rewinds
 * the selected date to a Sunday. Finally it recenters the view, schedules a redraw and closes the
 * progress screen opened with request code 17.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.lang.reflect.Array;

final class DateSelectionLoader extends Thread
{

    DateSelectionLoader(DatePickedListener listener)
    {
        super();
        parent = listener;
    }

    public final void run()
    {
        parent.view.weekEntries = null;
        CalendarWeekView entriesView = parent.view;
        int entryDims[] = new int[3];
        entryDims[0] = 8;
        entryDims[1] = 24;
        entryDims[2] = 24;
        // Creates a fresh 8 x 24 x 24 string array with every cell null. The flag array below is 8
        // x 25 x 25 and the hour cells are 8 x 24.
        entriesView.weekEntries = (String[][][])Array.newInstance(String.class, entryDims);
        parent.view.entryFlags = null;
        CalendarWeekView flagsView = parent.view;
        int flagDims[] = new int[3];
        flagDims[0] = 8;
        flagDims[1] = 25;
        flagDims[2] = 25;
        flagsView.entryFlags = (boolean[][][])Array.newInstance(Boolean.TYPE, flagDims);
        parent.view.hourCellStrings = null;
        CalendarWeekView cellsView = parent.view;
        int cellDims[] = new int[2];
        cellDims[0] = 8;
        cellDims[1] = 24;
        cellsView.hourCellStrings = (String[][])Array.newInstance(String.class, cellDims);
        CalendarWeekView.markNeedsRefresh(parent.view);
        // The arguments go in month, day, year order, read from Calendar fields 2, 5 and 1.
        parent.view.setWeekFromDate(parent.view.selectedCal.get(2), parent.view.selectedCal.get(5), parent.view.selectedCal.get(1));
        // Copies the selected year, month, day, hour of day and minute (fields 1, 2, 5, 11 and 12)
        // into viewCal.
        parent.view.viewCal.set(parent.view.selectedCal.get(1), parent.view.selectedCal.get(2), parent.view.selectedCal.get(5), parent.view.selectedCal.get(11), parent.view.selectedCal.get(12));
        parent.view.dayOffset = 0;
        // step back day by day until the selected date is a Sunday
        for(int i = parent.view.viewCal.get(7); i != 1; i = parent.view.selectedCal.get(7))
            parent.view.selectedCal.add(5, -1);

        // By this point the rewind has run, so selectedCal holds a Sunday. A pick on a Wednesday
        // has already moved back three days.
        CalendarWeekView.centerOnWeek(parent.view, false);
        // Uses postInvalidate because run() executes off the UI thread.
        parent.view.calendarView.postInvalidate();
        parent.view.finishActivity(17);
    }

    final DatePickedListener parent;
}
