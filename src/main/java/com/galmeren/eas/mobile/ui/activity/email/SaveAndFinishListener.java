package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * "Yes" to sending a mail without subject and body: sends it in the background and closes the
 * screen, as Send does for any other mail.
 */
final class SaveAndFinishListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	SaveAndFinishListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			composeEmail.unregisterReceiver(composeEmail.screenReceiver);
		} catch (Exception e) {
		}
		composeEmail.sendInBackground();
		if (composeEmail.originalTo != null && composeEmail.mailBean != null)
			composeEmail.mailBean.setFrom(composeEmail.originalTo);
		composeEmail.finish();
	}
}
