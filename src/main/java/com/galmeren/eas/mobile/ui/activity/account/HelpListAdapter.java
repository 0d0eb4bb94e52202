package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Class which extends BaseAdapter class to show list of Help items
 */
public final class HelpListAdapter extends BaseAdapter {

	final Help owner;

	private ArrayList items = new ArrayList();

	/**
	 * Constructor of the class
	 * 
	 * @param owner
	 */
	public HelpListAdapter(final Help owner) {

		this.owner = owner;
	}

	/**
	 * Method to add items to adapter
	 * 
	 * @param item
	 */
	public final void addItem(final Help.HelpListItemView item) {
		this.items.add(item);
	}

	/** {@inheritDoc} */
	@Override
	public final int getCount() {
		return this.items.size();
	}

	/** {@inheritDoc} */
	@Override
	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/** {@inheritDoc} */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {

		return (View) this.items.get(position);
	}
}
