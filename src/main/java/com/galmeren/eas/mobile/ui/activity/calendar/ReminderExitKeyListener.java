package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Consumes every key event on the dialog */
final class ReminderExitKeyListener 
	implements DialogInterface.OnKeyListener
{
	final CalendarReminderView reminderView;
	
	
	ReminderExitKeyListener(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}
	
	
	/**
	 * Every key is reported handled, so the dialog cannot be cancelled with Back.
	 */
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
	{
		// swallow all keys
		return true;
	}
}
