/*
 * Thread that steps the shared calendar back one month; Calendar.add borrows a year when going
 * back from January. It then rebuilds the grid, loads events, posts a redraw and calls
 * finishActivity(11).
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

///////////////////////////////////////////////////
//custom Thread class
final class PreviousMonthThread extends Thread
{
	PreviousMonthThread(CalendarMonthView cmv)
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
