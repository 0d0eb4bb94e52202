/*
 * Turns message 13 into showDialog(5) and message 14 into showDialog(6) on the reminder view; any
 * other what code does nothing.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

/** Handles threaded UI updates */
final class ReminderMessageHandler
	extends Handler
{
	final CalendarReminderView reminderView;

	
	ReminderMessageHandler(CalendarReminderView reminderView)
	{
		this.reminderView = reminderView;
	}

	
	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			// Nothing is shown once the activity is finishing, and any exception thrown while
			// showing a dialog is printed rather than passed on.
			if(!reminderView.isFinishing())
			{
				switch(msg.what)
				{
				case 13:

					reminderView.showDialog(5);
					break;

				case 14:

					reminderView.showDialog(6);
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
