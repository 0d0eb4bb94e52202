/*
 * Dialog button handler that clears ScheduleManager.monthSet and then finishes the EASSync
 * activity it was built with, whichever button was pressed.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.util.ScheduleManager;

final class SyncDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final EASSync syncActivity;
	
	SyncDismissListener(EASSync act) {
		syncActivity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		ScheduleManager.monthSet = false;
		syncActivity.finish();

	}
}
