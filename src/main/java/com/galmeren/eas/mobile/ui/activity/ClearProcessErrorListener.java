/*
 * Dialog button handler that sets the grid activity's launch intent extra PROCESS_ERROR to false,
 * then closes the dialog.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class ClearProcessErrorListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	ClearProcessErrorListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		// This writes into the intent returned by getIntent, so later reads of that extra in the
		// activity see false.
		this.grid.getIntent().putExtra("PROCESS_ERROR", false);
		dialog.dismiss();
	}
}
