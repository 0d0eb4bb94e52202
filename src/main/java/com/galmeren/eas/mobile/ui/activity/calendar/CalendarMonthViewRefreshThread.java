/*
 * Rebuilds the month grid and loads the month's events on this thread, then closes the progress
 * screen opened with request code 11.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class CalendarMonthViewRefreshThread extends Thread {
    final CalendarMonthView view;

    CalendarMonthViewRefreshThread(CalendarMonthView calendarMonthView) {
        this.view = calendarMonthView;
    }

    public final void run() {
        this.view.buildCalendarGrid();
        CalendarMonthView.loadMonthEvents(this.view);
        this.view.finishActivity(11);
    }
}
