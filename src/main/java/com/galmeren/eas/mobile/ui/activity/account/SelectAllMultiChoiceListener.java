/*
 * Keeps item 0 of a multi-choice list working as a select-all box.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class SelectAllMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	final Advanced advanced;

	SelectAllMultiChoiceListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton,
			boolean isChecked) {
		boolean allChecked = false;
		AlertDialog alertDialog = (AlertDialog) dialog;
		ListView list = alertDialog.getListView();
		// Item 0 toggles all others; the others keep item 0 in step
		if (whichButton == 0) {
			for (int i = 1; i < list.getCount(); i++) {
				list.setItemChecked(i, isChecked);
			}
		} else {
			// Take items 0 to 3 as an example. Unchecking item 2 stops the scan with false, so
			// item 0 is cleared. Once items 1 to 3 are all checked, item 0 is checked.
			for (int i = 1; i < list.getCount(); i++) {
				allChecked = list.isItemChecked(i);
				if (!allChecked) {
					break;
				}
			}
			list.setItemChecked(0, allChecked);
		}
	}
}
