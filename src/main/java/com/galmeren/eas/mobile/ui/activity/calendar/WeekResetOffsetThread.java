/*
 * Rebuilds the week view around selectedCal with a day offset of 6: clears the entry grids, marks
 * a refresh, recomputes the week from selectedCal's month, day and year, copies its date and time
 * into viewCal, recenters, redraws and finishes request 17.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

final class WeekResetOffsetThread
	extends Thread
{
	final CalendarWeekView weekView;

	
	WeekResetOffsetThread(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	@Override
	public final void run()
	{
		// Fresh arrays replace the old ones, entries [8][25][25] and hour cells [8][24], before
		// markNeedsRefresh has the grid refill them.
		weekView.weekEntries = null;
		weekView.weekEntries = new String[8][25][25];

		weekView.entryFlags = null;
		weekView.entryFlags = new boolean[8][25][25];

		weekView.hourCellStrings = null;
		weekView.hourCellStrings = new String[8][24];
		CalendarWeekView.markNeedsRefresh(weekView);

		// reset to week start
		weekView.setWeekFromDate(weekView.selectedCal.get(Calendar.MONTH), 
				weekView.selectedCal.get(Calendar.DAY_OF_MONTH), weekView.selectedCal.get(Calendar.YEAR));

		// 6 here against 0 in WeekResetThread; apart from that the two threads differ only in
		// slotIndex, -2 here and 0 there.
		weekView.dayOffset = 6;
		// The five-argument Calendar.set leaves viewCal's seconds and milliseconds as they were.
		weekView.viewCal.set(weekView.selectedCal.get(Calendar.YEAR),weekView.selectedCal.get(Calendar.MONTH), 
			weekView.selectedCal.get(Calendar.DAY_OF_MONTH), weekView.selectedCal.get(Calendar.HOUR_OF_DAY), 
			weekView.selectedCal.get(Calendar.MINUTE));

		// reset list
		CalendarWeekView.centerOnWeek(weekView, false);
		weekView.calendarView.postInvalidate();

		weekView.slotIndex = -2;
		weekView.finishActivity(17);
	}
}
