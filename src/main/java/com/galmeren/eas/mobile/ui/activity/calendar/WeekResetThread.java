/*
 * Resets the week view to the week holding selectedCal with no day offset: clears the grids, marks
 * a refresh, recomputes the week, copies selectedCal's date and time into viewCal, recenters
 * without the day-view flag, redraws, sets slotIndex to 0 and finishes request 17.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

final class WeekResetThread
	extends Thread
{
	final CalendarWeekView weekView;

	
	WeekResetThread(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	@Override
	public final void run()
	{
		// All three grids are replaced with empty arrays before markNeedsRefresh, so no entries from the
		// previous week remain.
		weekView.weekEntries = null;
		weekView.weekEntries = new String[8][25][25];

		weekView.entryFlags = null;
		weekView.entryFlags = new boolean[8][25][25];

		weekView.hourCellStrings = null;
		weekView.hourCellStrings = new String[8][24];

		CalendarWeekView.markNeedsRefresh(weekView);
		// setWeekFromDate takes month, day of month and year in that order; MONTH comes zero-based
		// from java.util.Calendar.
		weekView.setWeekFromDate(weekView.selectedCal.get(Calendar.MONTH),weekView.selectedCal.get(Calendar.DAY_OF_MONTH), 
			weekView.selectedCal.get(Calendar.YEAR));

		weekView.dayOffset = 0;
		weekView.viewCal.set(weekView.selectedCal.get(Calendar.YEAR), weekView.selectedCal.get(Calendar.MONTH), 
			weekView.selectedCal.get(Calendar.DAY_OF_MONTH), weekView.selectedCal.get(Calendar.HOUR_OF_DAY),
			weekView.selectedCal.get(Calendar.MINUTE));

		// reset list
		CalendarWeekView.centerOnWeek(weekView, false);
		weekView.calendarView.postInvalidate();

		// 0 here, against -2 in WeekResetOffsetThread, which otherwise differs only by its day
		// offset of 6.
		weekView.slotIndex = 0;
		weekView.finishActivity(17);
	}
}
