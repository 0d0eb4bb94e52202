/*
 * Dialog button handler that resets ScheduleManager.monthSet to false and EASSync.iMenuCounter to
 * 1. It dismisses the dialog and only then finishes the grid activity.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.util.ScheduleManager;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	FinishOnClickListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		ScheduleManager.monthSet = false;
		EASSync.iMenuCounter = 1;
		dialog.dismiss();
		this.grid.finish();
	}
}
