/*
 * Dialog button handler that clears monthSet and resets iMenuCounter to 1. It then finishes the
 * activity, dismisses the dialog, and opens a VIEW intent whose URL ends in this app's package
 * name.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.util.ScheduleManager;

final class MarketLinkFinishListener implements DialogInterface.OnClickListener
{
	final Activity grid;
	
	MarketLinkFinishListener(Activity grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		ScheduleManager.monthSet = false;	
		// The intent is built before finish is called. startActivity still runs on the finishing
		// activity as the very last step.
		Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + this.grid.getPackageName()));
		EASSync.iMenuCounter = 1;
		this.grid.finish();
		dialog.dismiss();
		this.grid.startActivity(webIntent);
	}
}
