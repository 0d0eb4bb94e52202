/*
 * On a tap with a non-negative row id, stores the position as the box's selected position before
 * asking the box to load that mail's details.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class EmailBoxItemClickListener implements AdapterView.OnItemClickListener {

	final EmailBox box;
	
	EmailBoxItemClickListener(final EmailBox box) {
        this.box = box;
    }

	public final void onItemClick(AdapterView parent, View view, int beforePos, long id) {
		if (id >= 0) {
			box.selectedPosition = beforePos;
			box.getMailDetails();
		}
	}

}
