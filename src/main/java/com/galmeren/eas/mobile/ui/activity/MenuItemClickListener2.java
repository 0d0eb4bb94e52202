package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards only the clicked position to MenuGrid.handleMenuItemClick. The view and id are ignored.
 */
final class MenuItemClickListener2 implements
		android.widget.AdapterView.OnItemClickListener {
	final MenuGrid grid;

	MenuItemClickListener2(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int position, long id) {

		this.grid.handleMenuItemClick(position);

	}

}
