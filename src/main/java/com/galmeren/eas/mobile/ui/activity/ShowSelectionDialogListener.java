/*
 * Alert button handler that asks the grid activity, reached through the parent listener, to show
 * managed dialog 2 again. It does not dismiss the alert itself.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class ShowSelectionDialogListener implements DialogInterface.OnClickListener
{
	final SyncCollectionDialogListener parent;
	
	ShowSelectionDialogListener(SyncCollectionDialogListener parent)
	{
		this.parent = parent;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		this.parent.grid.showDialog(2);
	}
}
