/*
 * Background thread that moves the calendar back one month (January rolls to December of the prior
 * year). It then rebuilds the grid, reloads events, posts a redraw and calls finishActivity(11).
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

///////////////////////////////////////////////////
//custom Thread class
final class PreviousMonthRefreshThread extends Thread
{
	PreviousMonthRefreshThread(CalendarMonthView cmv)
	{
	    super();
		monthView = cmv;
	}
	
	@Override
	public final void run()
	{
		monthView.calendar.add(Calendar.MONTH, -1);
		monthView.buildCalendarGrid();
		CalendarMonthView.loadMonthEvents(monthView);
		monthView.gridView.postInvalidate();
		monthView.finishActivity(11);
	}
	
	final CalendarMonthView monthView;
}
