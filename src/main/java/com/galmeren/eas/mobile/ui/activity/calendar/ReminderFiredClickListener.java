package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Handles reminder click events 
 */
final class ReminderFiredClickListener
	implements DialogInterface.OnClickListener
{
	
	
	final CalendarReminderView reminderView;
	
	final boolean closeAll;
	final int position;


	/**
	 * closeAll chooses closing every reminder; otherwise the selected reminder is dismissed and
	 * the list reloaded.
	 */
	ReminderFiredClickListener(CalendarReminderView viewIncoming, boolean closeAllIncoming, int positionIncoming)
	{
		reminderView = viewIncoming;
		closeAll = closeAllIncoming;
		position = positionIncoming;
	}


	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		if(closeAll )
		{
			CalendarReminderView.dismissAllReminders(reminderView);
		}
		else
		{
			ListView reminderList = (ListView)reminderView.findViewById(R.id.listEventReminder);		
			CalendarStore calendarReminders = new CalendarStore(reminderView.appContext);
			try
			{
				// dismiss this fired reminder: its row goes, as the context menu's Dismiss does
				calendarReminders.insertReminder("REM_STATUS", "FIRED", "SERVERID",
						reminderView.selectedServerId, reminderView.accountEmail);
				// A count of 1 means this was the last row, so sync stops, notification 0 is
				// cancelled and the view finishes instead of reloading the list.
				if(reminderList.getCount() == 1)
				{
					// there's no other reminder left: close everything
					ScheduleManager.periodicSyncEnabled = false;
					NotificationManager remMan = 
						(NotificationManager)reminderView.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					remMan.cancel(0);
					reminderView.finish();
				}
				else
				{
					// reload the reminder list screen without this reminder
					reminderView.loadReminders();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on every path, including when the update throws.
				calendarReminders.close();
			}
		}
	}
}
