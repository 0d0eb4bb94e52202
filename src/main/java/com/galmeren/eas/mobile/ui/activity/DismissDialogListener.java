/*
 * Dialog button listener that closes the clicked dialog and does nothing else, whichever button
 * index is passed.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	DismissDialogListener(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}

}
