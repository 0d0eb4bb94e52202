package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Consumes every key event on the dialog */
final class WeekKeyBlockListener
	implements DialogInterface.OnKeyListener
{
	final CalendarWeekView weekView;

	
	WeekKeyBlockListener(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	/**
	 * Every key counts as handled, so Back cannot close the dialog.
	 */
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
	{
		// swallow all keys
		return true;
	}
}
