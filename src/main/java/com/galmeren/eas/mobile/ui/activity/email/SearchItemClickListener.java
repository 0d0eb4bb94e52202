/*
 * Records the tapped row's index in HandleSearch.selectedIndex. SearchItemSelectedListener writes
 * the same field, so the latest event wins.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final HandleSearch search;

	SearchItemClickListener(HandleSearch aThis) {
		this.search = aThis;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int selectedIndex, long id) {
	    search.selectedIndex = selectedIndex;
	}
}
