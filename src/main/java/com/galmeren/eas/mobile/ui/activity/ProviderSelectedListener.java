/*
 * Stores the highlighted row index in ProviderList.selectedIndex, which ProviderKeyListener reads
 * on a center-key press. When nothing is selected, the last index is kept.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class ProviderSelectedListener implements AdapterView.OnItemSelectedListener {
	final ProviderList list;

	ProviderSelectedListener(ProviderList providerList) {
		super();
		this.list = providerList;
	}

	@Override
	public final void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		list.selectedIndex = i;

	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {

	}

}
