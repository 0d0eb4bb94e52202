/*
 * Runs the same sequence on its own thread: rebuild the current month's grid, load events,
 * postInvalidate the grid view, then finishActivity(11) for request code 11.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

///////////////////////////////////////////////////
//custom Thread class
final class CalendarReloadThread extends Thread
{
	CalendarReloadThread(CalendarMonthView cmv)
	{
		monthView = cmv;
	}
	
	@Override
	public final void run()
	{
		monthView.buildCalendarGrid();
		CalendarMonthView.loadMonthEvents(monthView);
		monthView.gridView.postInvalidate();
		monthView.finishActivity(11);
	}

	final CalendarMonthView monthView;
}
