/*
 * Holds MailHeaderView rows in insertion order and serves them to a list as they are, without
 * recycling.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class MailHeaderAdapter extends BaseAdapter {
	private ArrayList items;

	public MailHeaderAdapter() {
		this.items = new ArrayList();
	}

	public final void addHeader(MailHeaderView headerView) {
		items.add(headerView);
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
        // Ignores convertView and returns the stored view, so each row keeps its own view; a
        // position outside the list throws.
        return (View) items.get(position);
    }

}
