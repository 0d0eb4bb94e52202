/*
 * Holds ContactView rows for HandleSearch in insertion order and returns each stored view as it
 * is, ignoring convertView.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class SearchResultsAdapter extends BaseAdapter {
	private ArrayList items;
	final HandleSearch search;

	public SearchResultsAdapter(HandleSearch aThis) {
		this.items = new ArrayList();
		this.search = aThis;
	}

	public final void addContact(ContactView contactView) {
		// Each contact view is made clickable before it is stored; positions follow the order of
		// addContact calls.
		contactView.setClickable(true);
		items.add(contactView);
	}

	public final int getCount() {
		return items.size();
	}

    public final Object getItem(int position) {
		return items.get(position);
	}

    public final long getItemId(int position) {
		return position;
	}

    public final View getView(int position, View convertView, ViewGroup parent) {
        return (View) items.get(position);
    }

}
