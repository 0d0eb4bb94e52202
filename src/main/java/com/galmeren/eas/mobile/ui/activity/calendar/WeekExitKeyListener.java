package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Consumes every key event on the dialog */
final class WeekExitKeyListener
	implements DialogInterface.OnKeyListener
{
	final CalendarWeekView weekView;

	
	WeekExitKeyListener(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	/**
	 * All keys are reported handled, so Back cannot dismiss the dialog.
	 */
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
	{
		// swallow all keys
		return true;
	}
}
