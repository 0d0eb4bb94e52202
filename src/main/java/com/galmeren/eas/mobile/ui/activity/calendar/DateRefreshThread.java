/*
 * Reloads the day chosen in the date picker on a background thread, then closes the progress
 * activity opened with request code 9.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class DateRefreshThread extends Thread
{
    final DateSetListener parent;

    DateRefreshThread(DateSetListener datesetlistener)
    {
        super();
        parent = datesetlistener;
    }

    public final void run()
    {
        CalendarDayView.reloadDay(parent.dayView);
        parent.dayView.finishActivity(9);
    }
}
