package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * OK of WebViewDisplay's error dialog: the attachment cannot be shown, so the screen closes.
 */
final class WebViewDismissListener implements DialogInterface.OnClickListener {
	final WebViewDisplay display;

	WebViewDismissListener(WebViewDisplay display) {
		this.display = display;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		display.finish();
	}
}
