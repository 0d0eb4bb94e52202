/*
 * Adapter for search results that reads names and summaries from the ContactSearchResults arrays
 * on each call, so it reflects whatever arrays the results object holds at redraw time.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class ContactSearchAdapter extends BaseAdapter
{
	final ContactSearchResults results;

	private Context c;
	private ArrayList items = new ArrayList();

	public ContactSearchAdapter(ContactSearchResults results, Context context)
	{
		super();
		this.results = results;
		this.c = context;
	}

	@Override
	public final int getCount()
	{
		// A null names array counts as zero rows; summaries must be at least as long as names.
		return this.results.names == null ? 0 : this.results.names.length;
	}

	@Override
	public final Object getItem(int position)
	{
		return this.results.names[position];
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ContactSearchItemView tv = null;
		if (convertView == null) {
			tv = new ContactSearchItemView(results, this.c, this.results.names[position],
					this.results.summaries[position], position);
		} else {
			// Recycled rows are ContactSearchItemView; only the two texts are reset, so the row id
			// stays at the position it was built for.
			tv = (ContactSearchItemView) convertView;
			tv.setTitle(this.results.names[position]);
			tv.setSubtitle(this.results.summaries[position]);
		}
		return tv;
	}
}
