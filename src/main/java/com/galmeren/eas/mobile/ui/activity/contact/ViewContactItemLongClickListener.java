/*
 * Long-press handler that always returns false, so the long press is not consumed and the list's
 * other long-click handling, such as a context menu, can still run.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ViewContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ViewContact viewContact;

	ViewContactItemLongClickListener(ViewContact contact) {
		this.viewContact = contact;
	}

	@Override
	public boolean onItemLongClick(final AdapterView parent, final View view,
			final int position, final long id) {
		return false;
	}
}
