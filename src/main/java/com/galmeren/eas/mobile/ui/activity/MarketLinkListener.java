/*
 * Dialog button handler that finishes the activity, dismisses the dialog, clears
 * ScheduleManager.monthSet and opens a VIEW intent for a URL ending in the app's package name. It
 * leaves EASSync.iMenuCounter unchanged.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.util.ScheduleManager;

final class MarketLinkListener implements DialogInterface.OnClickListener
{
	final Activity grid;
	
	MarketLinkListener(Activity grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {	
		// The package name is read before finish is called, and the intent is started last.
		Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + this.grid.getPackageName()));
		this.grid.finish();
		dialog.dismiss();
		ScheduleManager.monthSet = false;
		this.grid.startActivity(webIntent);
	}
}
