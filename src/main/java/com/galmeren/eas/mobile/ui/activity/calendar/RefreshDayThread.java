/*
 * Calls loadDay and then displayEvents on a background thread, then closes the progress activity
 * with request code 9.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class RefreshDayThread extends Thread
{
    final CalendarDayView view;

    RefreshDayThread(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    public final void run()
    {
        view.loadDay();
        view.displayEvents();
        view.finishActivity(9);
    }
}
