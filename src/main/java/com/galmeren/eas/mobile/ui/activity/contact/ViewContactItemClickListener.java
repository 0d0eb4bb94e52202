/*
 * Item click handler for the contact detail list that records the tapped position in lastId, then
 * passes the same position to performAction.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ViewContactItemClickListener implements AdapterView.OnItemClickListener {
	final ViewContact viewContact;

	ViewContactItemClickListener(ViewContact contact) {
		this.viewContact = contact;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view,
			int position, long id) {
		viewContact.lastId = position;
		viewContact.performAction(position);
	}
}
