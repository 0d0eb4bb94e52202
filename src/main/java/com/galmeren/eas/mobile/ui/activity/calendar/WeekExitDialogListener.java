/*
 * Exit button handler for the week view: dismisses the dialog, clears ScheduleManager.monthSet,
 * sets EASSync.iMenuCounter to 1, finishes the view and clears EASSync.flgMenuShown.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/** Closes the dialog and finishes the week view */
final class WeekExitDialogListener
	implements DialogInterface.OnClickListener
{
	final CalendarWeekView weekView;


	WeekExitDialogListener(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}


	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		// The steps match WeekExitConfirmListener step for step, so a change to one exit path
		// probably needs the same change in the other.
		dialogInterface.dismiss();
		ScheduleManager.monthSet = false;

		EASSync.iMenuCounter = 1;
		weekView.finish();
		EASSync.flgMenuShown = false;
		ScheduleManager.monthSet = false;

		if (EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}
}
