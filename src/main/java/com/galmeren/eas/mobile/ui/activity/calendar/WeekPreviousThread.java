/*
 * Steps the week view back one hour: moves selectedCal and both startHour and endHour down by one,
 * replaces the entry grids with empty arrays, marks a refresh, requests a redraw, reselects the
 * first entry and finishes request 17.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

final class WeekPreviousThread
	extends Thread
{
	final CalendarWeekView weekView;

	
	WeekPreviousThread(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	@Override
	public final void run()
	{
		weekView.selectedCal.add(Calendar.HOUR, -1);
		weekView.weekEntries = null;
		weekView.weekEntries = new String[8][25][25];
		weekView.entryFlags = null;
		weekView.entryFlags = new boolean[8][25][25];
		weekView.hourCellStrings = null;
		weekView.hourCellStrings = new String[8][24];
		CalendarWeekView.markNeedsRefresh(weekView);
		weekView.endHour--;
		weekView.startHour--;
		// postInvalidate may be called from a thread other than the UI thread, as this one can be.
		weekView.calendarView.postInvalidate();

		weekView.slotIndex = 0;
		weekView.selectFirstEntry();
		// finishActivity(17) closes any activity this view started with request code 17.
		weekView.finishActivity(17);
	}
}
