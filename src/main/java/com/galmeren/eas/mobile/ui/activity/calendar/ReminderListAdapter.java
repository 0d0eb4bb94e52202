/*
 * List adapter over prebuilt row layouts: addLayout appends a LinearLayout, and each adapter
 * method reads straight from that list, so positions follow the order of insertion.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class ReminderListAdapter
	extends BaseAdapter
{
	final CalendarReminderView reminderView;

	private ArrayList items = new ArrayList();


	public ReminderListAdapter(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}


	public final void addLayout(LinearLayout layout)
	{
		items.add(layout);
	}


	@Override
	public final int getCount()
	{
		return items.size();
	}


	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}


	@Override
	public final long getItemId(int position)
	{
		// The item id is the layout's view id, so a row with no id set reports View.NO_ID.
		LinearLayout layout = (LinearLayout)items.get(position);

		return layout.getId();
	}


	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored and the stored layout itself is returned, so each row keeps its
		// own view instance.
		return (View)items.get(position);
	}

}
