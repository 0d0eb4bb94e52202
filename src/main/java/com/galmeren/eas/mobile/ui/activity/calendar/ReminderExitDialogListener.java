/*
 * Dismisses the dialog, clears ScheduleManager.monthSet, sets EASSync.iMenuCounter to 1 and
 * finishes the reminder view.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/** Closes the dialog and finishes the reminder view */
final class ReminderExitDialogListener
	implements DialogInterface.OnClickListener	
{
	final CalendarReminderView reminderView;
	
	
	ReminderExitDialogListener(CalendarReminderView reminderView)
	{
		this.reminderView = reminderView;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		dialogInterface.dismiss();
		ScheduleManager.monthSet = false;
		
		// iMenuCounter is static state in EASSync, so this reset is seen by every screen that
		// reads it, not only this view.
		EASSync.iMenuCounter = 1;
		reminderView.finish();
		ScheduleManager.monthSet = false;
		
		if (EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}
}
