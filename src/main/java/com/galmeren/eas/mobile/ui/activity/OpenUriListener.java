/*
 * Dialog button handler that opens the stored Uri with a VIEW intent and dismisses the dialog. It
 * then resets EASSync.iMenuCounter to 1 and ScheduleManager.monthSet to false, and finishes the
 * grid activity.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.util.ScheduleManager;

final class OpenUriListener implements DialogInterface.OnClickListener
{
	final Uri uri;
	final MenuGrid grid;
	
	OpenUriListener(MenuGrid grid, Uri uri)
	{
		this.grid = grid;
		this.uri = uri;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent("android.intent.action.VIEW", this.uri);
		// The viewer is started before finish, so it is launched while the grid activity is still
		// running.
		this.grid.startActivity(intent);
		dialog.dismiss();
		EASSync.iMenuCounter = 1;
		ScheduleManager.monthSet = false;
		this.grid.finish();
		ScheduleManager.monthSet = false;
	}
}
