package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on WebViewDisplay's error dialog: closes the dialog and the screen, as OK does.
 */
final class WebViewBackKeyListener implements DialogInterface.OnKeyListener {
	final WebViewDisplay display;

	WebViewBackKeyListener(WebViewDisplay display) {
		this.display = display;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			display.finish();
			return true;
		}
		return false;
	}
}
