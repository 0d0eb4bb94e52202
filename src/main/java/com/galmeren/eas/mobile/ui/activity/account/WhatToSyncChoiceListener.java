/*
 * Turns the checked items of the what-to-sync dialog into Advanced.syncTypes and a button label.
 * Item 0 selects every type at once, and items 1 to 4 add email, contact, calendar and tasks in
 * that order. useStoredSelection ends up true only if something was picked. If nothing was picked,
 * a warning is shown whose OK button reopens the choice dialog.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.ProviderList;
import com.galmeren.eas.mobile.ui.activity.R;

final class WhatToSyncChoiceListener implements DialogInterface.OnClickListener {
	final Advanced advanced;

	WhatToSyncChoiceListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cleared first so that each click starts from no selection.
		advanced.useStoredSelection = false;
		AlertDialog alertDialog = (AlertDialog) dialog;
		SparseBooleanArray checkedItems = alertDialog.getListView().getCheckedItemPositions();
		Advanced.syncTypes = "";
		String title = "";
		if (checkedItems.get(0)) {
			Advanced.syncTypes = "EMAIL,CONTACT,CALENDAR,TASKS";
			// Selected providers 14, 15 and 16 get the fixed label Email,Contact,Calendar instead
			// of the resource string.
			title = (ProviderList.selectedProvider != 14
					&& ProviderList.selectedProvider != 16
					&& ProviderList.selectedProvider != 15 ? advanced
					.getString(R.string.fullsync_all_modified)
					: "Email,Contact,Calendar");
			advanced.useStoredSelection = true;
		} else {
			if (checkedItems.get(1)) {
				Advanced.syncTypes = "EMAIL";
				title = advanced.getString(R.string.email_title);
				advanced.useStoredSelection = true;
			}
			if (checkedItems.get(2)) {
				// The comma prefix depends on whether syncTypes is still blank, so when email is
				// already set the call passes ,CONTACT.
				if (Advanced.syncTypes.trim().length() == 0) {
					Advanced.appendSyncType("CONTACT");
				} else {
					Advanced.appendSyncType(",CONTACT");
				}
				// Labels are comma-joined the same way: email plus calendar gives the email title,
				// a comma, then the calendar label.
				if (title.length() != 0) {
					title = title + ",";
				}
				title = title + advanced.getString(R.string.contact_title);
				advanced.useStoredSelection = true;
			}
			if (checkedItems.get(3)) {
				if (Advanced.syncTypes.trim().length() == 0) {
					Advanced.appendSyncType("CALENDAR");
				} else {
					Advanced.appendSyncType(",CALENDAR");
				}
				if (title.length() != 0) {
					title = title + ",";
				}
				title = title + advanced.getString(R.string.menu_calendar_label);
				advanced.useStoredSelection = true;
			}
			if (checkedItems.get(4)) {
				if (Advanced.syncTypes.trim().length() == 0) {
					Advanced.appendSyncType("TASKS");
				} else {
					Advanced.appendSyncType(",TASKS");
				}
				if (title.length() != 0) {
					title = title + ",";
				}
				title = title + advanced.getString(R.string.menu_tasks_label);
				advanced.useStoredSelection = true;
			}
		}
		if (!advanced.useStoredSelection) {
			new AlertDialog.Builder(advanced).setTitle(
					R.string.title_account_setup)
					.setMessage(
							advanced.getString(R.string.select_one_collection))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(android.R.string.ok,
							new ShowWhatToSyncDialogListener(
									this)).create().show();
		} else {
			Button whattosync = (Button) advanced
					.findViewById(R.id.btnAdvWhatToSync);
			// The label gets a leading space before the joined titles.
			whattosync.setText(" " + title);
		}
	}
}
