/*
 * Returning true from onKey marks every key event as consumed, the back key included, so a dialog
 * using this listener cannot be closed by a key press.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Consumes every key event on the dialog */
final class ReminderCancelKeyListener 
	implements android.content.DialogInterface.OnKeyListener
{
	final CalendarReminderView reminderView;
	
	
	ReminderCancelKeyListener(CalendarReminderView reminderView)
	{
		this.reminderView = reminderView;
	}
	
	
	/**
	 * The key code and event are not inspected; all keys get the same result.
	 */
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
	{
		// swallow all keys
		return true;
	}
}
