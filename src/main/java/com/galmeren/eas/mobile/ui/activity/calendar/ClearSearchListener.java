/*
 * Click handler that empties the search screen's event name field and puts the cursor back in it.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener {
	final SearchEvent search;

	ClearSearchListener(SearchEvent s){
		search = s;
	}

	@Override
	public final void onClick(View v) {
		search.eventNameField.setText(null);
		search.eventNameField.requestFocus();
	}
}
