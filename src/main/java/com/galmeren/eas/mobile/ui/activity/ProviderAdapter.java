/*
 * List adapter for the provider screen, with one row per entry in ProviderList.providerNames. Each
 * row is a button labelled with that name, and its view id is set to the row position.
 * ProviderClickListener reads that id to choose an account type. New rows are inflated, and
 * recycled rows reuse the button cached in a ButtonHolder tag.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

final class ProviderAdapter extends BaseAdapter {
	Activity activity;

	private LayoutInflater inflater;

	final ProviderList list;

	public ProviderAdapter(ProviderList providerList, Activity activity1) {
		super();

		list = providerList;
		activity = activity1;
		inflater = LayoutInflater.from(activity1);

	}

	@Override
	public int getCount() {
		return ProviderList.providerNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the provider name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ButtonHolder holder;
		// Only new rows are inflated and tagged. Recycled rows are relabelled below because they
		// may now stand for a different position.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.providerlistcontents,
					null);
			holder = new ButtonHolder(this);
			holder.button = (Button) convertView.findViewById(R.id.TextView02);

			convertView.setTag(holder);

		} else {
			holder = (ButtonHolder) convertView.getTag();
		}

		holder.button.setText(ProviderList.providerNames[position]);

		// The id carries the position for ProviderClickListener's switch, and each bind attaches a
		// fresh listener.
		holder.button.setId(position);

		holder.button.setFocusable(true);

		holder.button.setClickable(true);

		holder.button.setOnClickListener(new ProviderClickListener(this));

		return convertView;
	}

}
