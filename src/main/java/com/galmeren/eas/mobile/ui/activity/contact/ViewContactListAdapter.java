/*
 * Adapter for the contact detail list that reads three parallel lists on ViewContact: labels for
 * names and the count, values for the detail text, and valueKinds for icon resource ids. values
 * and valueKinds must be at least as long as labels and hold String and Integer entries, or
 * getView fails with an index or cast error.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class ViewContactListAdapter extends BaseAdapter {
	final ViewContact viewContact;

	public ViewContactListAdapter(ViewContact contact) {
		this.viewContact = contact;
	}

	@Override
	public final int getCount() {
		return viewContact.labels.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the label or the value.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ViewContactItemView itemView = null;
		if (view == null) {
			itemView = new ViewContactItemView(this,
					viewContact.appContext,
					(String) viewContact.labels.get(position),
					(String) viewContact.values.get(position),
					((Integer) viewContact.valueKinds.get(position))
							.intValue(), position);
		} else {
			itemView = (ViewContactItemView) view;
			itemView.nameView
					.setText((String) viewContact.labels.get(position));
			itemView.detailView
					.setText((String) viewContact.values.get(position));
			itemView.icon.setImageResource(((Integer) viewContact.valueKinds
					.get(position)).intValue());
		}
		return itemView;
	}
}
