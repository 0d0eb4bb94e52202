/*
 * Reloads and redisplays the day on a background thread; an exception from loadDay is swallowed so
 * that displayEvents still runs.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class SafeRefreshThread extends Thread
{
    final CalendarDayView view;

    SafeRefreshThread(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    public final void run()
    {
        try
        {
            view.loadDay();
        }
        catch(Exception exception) { }
        view.displayEvents();
    }
}
