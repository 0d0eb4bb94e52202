/*
 * Dialog key listener whose onKey answers true for every key, so each press, back included, counts
 * as handled and never reaches the dialog's default handling.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Consumes every key event on the dialog */
 final class ReminderKeyBlockListener
		implements DialogInterface.OnKeyListener
{
	final CalendarReminderView reminderView;
	
	
	ReminderKeyBlockListener(CalendarReminderView reminderView)
	{
		this.reminderView = reminderView;
	}
	
	
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyPressed, KeyEvent keyEvent)
	{
		// swallow all keys
		return true;
	}
}
