/*
 * Runs on its own thread. It rebuilds the week from the selected date, copies that date into
 * viewCal and recenters the view, leaving the entry arrays as they are. It then closes the
 * activity started with request code 18.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class WeekRefreshThread extends Thread
{

    WeekRefreshThread(CalendarWeekView calendarweekview)
    {
        super();
        view = calendarweekview;
    }

    public final void run()
    {
        // The arguments go in month, day, year order, read from Calendar fields 2, 5 and 1.
        view.setWeekFromDate(view.selectedCal.get(2), view.selectedCal.get(5), view.selectedCal.get(1));
        view.viewCal.set(view.selectedCal.get(1), view.selectedCal.get(2), view.selectedCal.get(5), view.selectedCal.get(11), view.selectedCal.get(12));
        CalendarWeekView.centerOnWeek(view, false);
        view.finishActivity(18);
    }

    final CalendarWeekView view;
}
