package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key in the unlicensed dialog of Help closes the dialog; the key is left unconsumed.
 */
final class HelpDialogKeyListener implements DialogInterface.OnKeyListener {
	final Help owner;

	HelpDialogKeyListener(Help owner) {
		this.owner = owner;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			dialog.dismiss();
		return false;
	}
}
