package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

//Adapter Class to Display Default Schedules
public final class ScheduledListAdapter extends BaseAdapter  {

	private ArrayList items;

	final ScheduledList list;
	
	public ScheduledListAdapter(ScheduledList scheduledList, Context context) {
		super();
		items = new ArrayList();
		list = scheduledList;
		// Also stores the context on the ScheduledList, and getView hands list.context to new
		// rows.
		scheduledList.context = context;
	}

	@Override
	public int getCount() {
		// The row count follows list.scheduleOptions, one row per option.
		return list.scheduleOptions.length;
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	//Construct View based on the Row to be displayed and Update the View with settings 
	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ScheduledRowView rowView;

        // New and recycled rows both go through update, so the label and indicator always match
        // this index and the current schedule.
        if (view == null) {
            // Need to construct a new one
            rowView = new ScheduledRowView(list, list.context, list.scheduleOptions[index], Integer.valueOf(index).intValue());
            rowView.update(list.scheduleOptions[index], index);
        } else {
            rowView = (ScheduledRowView) view;
            rowView.update(list.scheduleOptions[index], index);
        }
        return rowView;
	}

}
