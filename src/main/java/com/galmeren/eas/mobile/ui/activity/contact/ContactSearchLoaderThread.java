/*
 * Background loader for search results: fills them from all accounts or from the current one
 * depending on ContactSearchResults.universalSearch, attaches the click and long-click listeners
 * to the list, and when resultAdapter has rows sends message 0 to the handler and registers the
 * context menu.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;

final class ContactSearchLoaderThread extends Thread
{
	final ContactSearchResults results;

	ContactSearchLoaderThread(ContactSearchResults results)
	{
		super();
		this.results = results;
	}

	@Override
	public final void run()
	{
		if (ContactSearchResults.universalSearch) {
			results.loadAllAccountResults();
		} else {
			results.loadResults();
		}
		results.resultList = (ListView) results.findViewById(R.id.listcontacts);
		results.resultList.setOnItemClickListener(new SearchItemClickListener(this));
		results.resultList.setOnItemLongClickListener(new SearchItemLongClickListener(this));

		// With no adapter or no rows, message 0 is never sent and no context menu is registered.
		if ((results.resultAdapter == null) || (results.resultAdapter.getCount() == 0)) {
			return;
		}
		results.handler.sendEmptyMessage(0);
		results.registerForContextMenu(results.resultList);
	}
}
