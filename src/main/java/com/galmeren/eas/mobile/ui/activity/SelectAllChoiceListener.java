/*
 * Keeps a select-all row in step with the other rows of a multi-choice alert list. It reads and
 * writes checked states directly on the dialog's ListView.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class SelectAllChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final MenuGrid grid;
	
	SelectAllChoiceListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		AlertDialog alertDialog = (AlertDialog) dialog;
		ListView lv = alertDialog.getListView();
		// Item 0 toggles all others; it stays checked only while every other item is checked
		if (which == 0) {
			// Row 0 itself is left as the user set it; only rows 1 and up are changed.
			for (int itemPos = 1; itemPos<lv.getCount(); itemPos++) {
				lv.setItemChecked(itemPos, isChecked);
			}
		} else {
			boolean otherCheckdValue = false;
			// Stops at the first unchecked row. Example: rows 1 and 2 checked but row 3 unchecked
			// leaves the flag false, so row 0 is unchecked.
			for (int itemPos = 1; itemPos<lv.getCount(); itemPos++) {
				if (lv.isItemChecked(itemPos)) {
					otherCheckdValue = true ;
				} else {
					otherCheckdValue = false ;
					break ;
				}
			}
			lv.setItemChecked(0, otherCheckdValue);
		}
	}
}
