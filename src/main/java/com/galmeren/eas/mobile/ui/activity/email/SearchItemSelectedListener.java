/*
 * Keeps HandleSearch.selectedIndex in step with the adapter view's selection. When the selection
 * is cleared, onNothingSelected leaves the last index in place.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final HandleSearch search;

	SearchItemSelectedListener(HandleSearch aThis) {
		this.search = aThis;
	}

	@Override
	public final void onItemSelected(AdapterView<?> a, View view, int selectedIndex, long id) {
	    search.selectedIndex = selectedIndex;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
