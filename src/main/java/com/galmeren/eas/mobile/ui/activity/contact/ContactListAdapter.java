/*
 * List adapter for the contact list built on three parallel string arrays, titles, subtitles and
 * details, all indexed by row position. The count follows titles, so the other two arrays must be
 * at least as long. Rows are ContactListItemView instances, built new or recycled by resetting
 * their three texts.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class ContactListAdapter extends BaseAdapter {
	final ContactList contactList;

	private final Context context;
	private final String[] titles;
	private final String[] subtitles;
	private final String[] details;
	private ArrayList items = new ArrayList();

	public ContactListAdapter(ContactList contactList, Context context, String[] titles, String[] subtitles,
			String[] details) {
		super();
		this.contactList = contactList;
		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
		this.details = details;
	}

	@Override
	public final int getCount() {
		return this.titles.length;
	}

	@Override
	public final Object getItem(int position) {
		return this.titles[position];
	}

	@Override
	public final long getItemId(int position) {
		// The id equals the position, so the long-click listener's id is the row index.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ContactListItemView itemView = null;
		if (convertView == null) {
			itemView = new ContactListItemView(this.contactList, this.context, this.titles[position],
					this.subtitles[position], this.details[position], position);
		} else {
			// Recycled views are cast to ContactListItemView since this adapter builds no other
			// row type; a failing setter is printed and the row is returned as it stands.
			itemView = (ContactListItemView) convertView;
			try {
				itemView.setTitle(this.titles[position]);
				itemView.setSubtitle(this.subtitles[position]);
				itemView.setDetail(this.details[position]);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return itemView;
	}
}
