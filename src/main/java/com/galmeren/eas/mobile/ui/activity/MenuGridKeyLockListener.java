package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes each key press by returning true, so keys such as Back cannot
 * close or change the dialog.
 */
final class MenuGridKeyLockListener implements DialogInterface.OnKeyListener
{
	final MenuGrid grid;
	
	MenuGridKeyLockListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
