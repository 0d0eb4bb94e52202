/*
 * Opens the tapped reminder's event in CalendarDayEventView. The row's tags give the account email
 * and server id, which are stored on the reminder view as shared state; the event is then looked
 * up in that account's calendar table and its STARTTIME is passed along with the server id and
 * email. When no row matches, the event_not_present dialog is shown instead.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;

/** Listens for clicks in the reminder list */
final class ReminderItemClickListener
	implements AdapterView.OnItemClickListener
{
	final CalendarReminderView reminderView;

	
	ReminderItemClickListener(CalendarReminderView reminderView)
	{
		this.reminderView = reminderView;
	}

	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each row is a LinearLayout whose own tag holds the server id and whose first child, a
		// TextView, holds the account email as its tag; these reads sit before the try.
		LinearLayout layout = (LinearLayout)view;
		
		// get selected account email and serverid
		reminderView.accountEmail = ((TextView)(((LinearLayout)layout).getChildAt(0))).getTag().toString();		
		reminderView.selectedServerId = layout.getTag().toString();
		
		// get date to show in event view
		CalendarStore calendarAgent = new CalendarStore(reminderView.appContext);
		
		try
		{
			Cursor selectedCursor;
			StringBuffer selectedDateStr = new  StringBuffer();
			
			// The table name is the fixed prefix followed by HashUtil.hashOf of the email, so
			// which table is queried depends on the account.
			selectedCursor = calendarAgent.queryByColumn("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(reminderView.accountEmail),
					"SERVERID", reminderView.selectedServerId);		
			
			if (selectedCursor.moveToFirst() == true)
			{
				Intent eventViewIntent = new Intent(reminderView.appContext, CalendarDayEventView.class);
				eventViewIntent.putExtra("SELECTED_SERVERID", reminderView.selectedServerId);
				eventViewIntent.putExtra("SELECTED_DATE", 
						selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("STARTTIME")));
				eventViewIntent.putExtra("REM_VIEW", true);
				eventViewIntent.putExtra("EMAIL", reminderView.accountEmail);
				selectedCursor.close();
				
				// Request code 3 identifies this launch when its result comes back to the reminder
				// view.
				reminderView.startActivityForResult(eventViewIntent, 3);
			}
			else
			{
				if(selectedCursor != null)
				{			
					selectedCursor.close();
				}
				reminderView.showDialog(R.string.event_not_present);
			}								
		}
		catch(Exception e)
		{				
			e.printStackTrace();
		}
		finally
		{
			// The store is closed in finally, whether the query matched, missed or threw.
			calendarAgent.close();
		}
	}
}
