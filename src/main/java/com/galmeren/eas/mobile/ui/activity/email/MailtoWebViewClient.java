/*
 * Intercepts link clicks in the ReadMail WebView. A mailto: link opens a contact-options dialog
 * instead of loading, and other links are left to the WebView.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.eas.mobile.ui.activity.R;

final class MailtoWebViewClient extends WebViewClient {
	final ReadMail mail;

	MailtoWebViewClient(ReadMail aThis) {
		this.mail = aThis;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		/**
		 * This will be called when a link is clicked inside the WebView.
		 */
		boolean ret = false;
		view.requestFocusFromTouch();
		if (url.startsWith("mailto:")) {
			// The option list starts with item 0 checked, and the OK handler receives the full URL
			// with its prefix.
			AlertDialog dia = new AlertDialog.Builder(mail)
			.setTitle(
					mail.getString(R.string.contact_title))
			.setSingleChoiceItems(R.array.contact_options, 0,
					null)
			.setPositiveButton(R.string.ok_button,
					new MailtoChoiceListener(
							MailtoWebViewClient.this, url))
			.setNegativeButton(R.string.cancel_button,
					new MailtoCancelListener(
							MailtoWebViewClient.this))
			.create();
			dia.show();
			// Returning true tells the WebView the link was handled, so it does not try to load
			// the mailto: URL.
			ret = true;
		}
		return ret;
	}
}
