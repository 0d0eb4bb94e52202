/*
 * Consumes the Back key by dismissing the dialog; returning true stops the default Back handling,
 * and false leaves every other key to it.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the directory search dialog: closes the dialog.
 */
final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	final ComposeEmail composeEmail;

	BackKeyDismissListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
