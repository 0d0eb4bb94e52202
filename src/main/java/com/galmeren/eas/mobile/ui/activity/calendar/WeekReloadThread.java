/*
 * Recenters the week view using its fromDayView flag, resets it to the start of the week, then
 * closes the activity started with request code 15.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class WeekReloadThread
	extends Thread
{
	final CalendarWeekView weekView;

	
	WeekReloadThread(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	@Override
	public final void run()
	{
		CalendarWeekView.centerOnWeek(weekView, weekView.fromDayView);
		weekView.resetToWeekStart();
		weekView.finishActivity(15);
	}
}
