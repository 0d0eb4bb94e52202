/*
 * Stores the long-pressed row id, which the search adapter makes equal to the position, in
 * results.selectedIndex and returns false so the context menu can still open.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactSearchLoaderThread loader;

	SearchItemLongClickListener(ContactSearchLoaderThread loader) {
		super();
		this.loader = loader;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		loader.results.selectedIndex = (int) id;
		return false;
	}
}
