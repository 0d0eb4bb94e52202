/*
 * Dialog key listener that reports every key as handled, so no key event, Back included, reaches
 * the dialog's default handling.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuGridKeyIgnoreListener implements DialogInterface.OnKeyListener
{
	final MenuGrid grid;
	
	MenuGridKeyIgnoreListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
