/*
 * Dialog button handler that first dismisses the dialog, then sets ScheduleManager.monthSet to
 * false and EASSync.iMenuCounter to 1, and finishes the grid activity.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.util.ScheduleManager;

final class ResetAndFinishListenerCopy implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	ResetAndFinishListenerCopy(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		ScheduleManager.monthSet = false;
		EASSync.iMenuCounter = 1;
		this.grid.finish();
		// monthSet is written a second time after finish returns.
		ScheduleManager.monthSet = false;
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
