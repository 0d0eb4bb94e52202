package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A tap on a row of the full resync list. Row 0 (all) checks or clears every collection; rows
 * 1 to 4 (email, contacts, calendar, tasks) set their own choice, and "all" is checked only while
 * every collection of the list is.
 */
final class CollectionItemClickListener implements AdapterView.OnItemClickListener {
	final FullSync sync;

	CollectionItemClickListener(FullSync sync) {
		this.sync = sync;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView list = (ListView) parent;
		int count = list.getCount();
		if (position == 0) {
			boolean checked = list.isItemChecked(0);
			for (int i = 1; i < count; i++)
				list.setItemChecked(i, checked);
		} else {
			boolean all = true;
			for (int i = 1; i < count; i++)
				all = all && list.isItemChecked(i);
			list.setItemChecked(0, all);
		}
		sync.emailSelected = list.isItemChecked(1);
		sync.contactsSelected = list.isItemChecked(2);
		sync.calendarSelected = list.isItemChecked(3);
		sync.tasksSelected = !sync.zlAccount && count > 4 && list.isItemChecked(4);
	}
}
