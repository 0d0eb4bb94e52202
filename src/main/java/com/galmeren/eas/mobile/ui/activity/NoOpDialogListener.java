/*
 * Dialog button listener whose click does nothing, whichever button index arrives; its MenuGrid
 * reference is never read.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	NoOpDialogListener(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	}

}
