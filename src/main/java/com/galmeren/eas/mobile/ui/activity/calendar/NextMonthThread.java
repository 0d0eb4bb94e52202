/*
 * Thread that advances the shared calendar by one month; Calendar.add rolls the year when needed.
 * It then rebuilds the grid, reloads events, posts a redraw and calls finishActivity(11).
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

///////////////////////////////////////////////////
//custom Thread class
final class NextMonthThread extends Thread
{
	NextMonthThread(CalendarMonthView cmv)
	{
	    super();
		monthView = cmv;
	}
	
	@Override
	public final void run()
	{
		monthView.calendar.add(Calendar.MONTH, 1);
		monthView.buildCalendarGrid();
		CalendarMonthView.loadMonthEvents(monthView);
		monthView.gridView.postInvalidate();
		monthView.finishActivity(11);
	}
	
	final CalendarMonthView monthView;
}
