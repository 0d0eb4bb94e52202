/*
 * Applies the choice made in the auto-sync dialog. Item 0 checked turns direct push on, unchecked
 * turns it off, and the button label shows the result.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

final class AutoSyncChoiceClickListener implements DialogInterface.OnClickListener {
	final Advanced advanced;

	AutoSyncChoiceClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String pushString = "";
		AlertDialog alertDialog = (AlertDialog) dialog;
		SparseBooleanArray checkedItems = alertDialog.getListView().getCheckedItemPositions();
		// An unset position reads as false, so making no selection means direct push is off.
		if (checkedItems.get(0)) {
			Advanced.directPush = 1;
			pushString = advanced.getString(R.string.direct_push_message);
		} else {
			Advanced.directPush = 0;
			pushString = "";
		}
		// Periodic sync is disabled whichever choice was made.
		Advanced.disablePeriodicSync();

		Button autosync = (Button) advanced.findViewById(R.id.btnAdvAutoSync);
        
		autosync.setText(pushString.length() == 0 ? advanced
				.getString(R.string.no_schedules) : pushString);
	}
}
