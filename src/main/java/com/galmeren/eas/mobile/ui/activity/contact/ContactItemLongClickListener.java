/*
 * Records the long-pressed row id as ContactList.selectedPosition and returns false, so the long
 * click is not consumed and the context menu registered on the list can still open.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactLoaderThread loader;

	ContactItemLongClickListener(ContactLoaderThread loader) {
		super();
		this.loader = loader;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		loader.contactList.selectedPosition = (int) id;
		return false;
	}
}
