package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class EmailBoxItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final EmailBox box;
	
	EmailBoxItemLongClickListener(final EmailBox box) {
        this.box = box;
    }

	public final boolean onItemLongClick(AdapterView parent, View row, int position, long id) {
		// A long press toggles the row in EmailFolders' selection and redraws the list.
		EmailFolders.toggleSelection(position);
		box.drawList();
		return true;
	}

}
