/*
 * Background thread that rebuilds the shown month's grid, loads its events, and calls
 * postInvalidate so the grid view redraws from a non-UI thread. It then calls finishActivity(11)
 * to close any activity started with request code 11.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

///////////////////////////////////////////////////
//custom Thread class
final class CalendarRefreshThread extends Thread
{
	CalendarRefreshThread(CalendarMonthView cmv)
	{
	    super();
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
