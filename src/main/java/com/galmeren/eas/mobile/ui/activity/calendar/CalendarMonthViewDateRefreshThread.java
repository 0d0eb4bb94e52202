/*
 * Runs after a date is picked in the month view. It rebuilds the grid and loads the month's
 * events, asks for a redraw with postInvalidate since this is not the UI thread, then closes the
 * request-11 progress screen.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class CalendarMonthViewDateRefreshThread extends Thread {
    final CalendarMonthViewDateSetListener listener;

    CalendarMonthViewDateRefreshThread(CalendarMonthViewDateSetListener calendarMonthViewDateSetListener) {
        this.listener = calendarMonthViewDateSetListener;
    }

    public final void run() {
        this.listener.view.buildCalendarGrid();
        CalendarMonthView.loadMonthEvents(this.listener.view);
        this.listener.view.gridView.postInvalidate();
        this.listener.view.finishActivity(11);
    }
}
