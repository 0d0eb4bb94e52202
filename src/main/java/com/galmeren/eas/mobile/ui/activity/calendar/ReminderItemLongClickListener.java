/*
 * Stores the id of the long-pressed row in the reminder view's reminderCount, cast from long to
 * int.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

/** Listens for long clicks in the reminder list */
final class ReminderItemLongClickListener
	implements AdapterView.OnItemLongClickListener
{
	final CalendarReminderView reminderView;

	
	ReminderItemLongClickListener(CalendarReminderView reminderView)
	{
		this.reminderView = reminderView;
	}

	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		reminderView.reminderCount = (int) id;
		// Returning false leaves the long click unconsumed, so the list can go on to its own
		// handling, such as opening a context menu.
		return false;
	}
}
