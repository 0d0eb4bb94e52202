package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuGridKeyBlockListener implements DialogInterface.OnKeyListener
{
	final MenuGrid grid;
	
	MenuGridKeyBlockListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	// Consumes every key so the dialog cannot be dismissed by key presses
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks every key as handled, so Back cannot dismiss the dialog.
		return true;
	}
}
