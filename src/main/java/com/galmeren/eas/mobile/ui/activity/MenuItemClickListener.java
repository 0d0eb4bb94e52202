package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final MenuGrid grid;

	MenuItemClickListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	/**
	 * The position indexes the active mode's layout, so handleMenuItemClick has to interpret it by mode.
	 */
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.grid.handleMenuItemClick(position);
	}
}
