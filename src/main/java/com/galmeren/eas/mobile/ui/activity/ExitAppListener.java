/*
 * Dialog button handler that resets ScheduleManager.monthSet to false and EASSync.iMenuCounter to
 * 1. It then finishes the grid activity and dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.util.ScheduleManager;

final class ExitAppListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	ExitAppListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		ScheduleManager.monthSet = false;
		EASSync.iMenuCounter = 1;
		this.grid.finish();
		dialog.dismiss();
	}
}
