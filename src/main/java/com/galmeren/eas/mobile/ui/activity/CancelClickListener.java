/*
 * Handles the cancel button on ProgressView. It sets EASSync.flgRestoring and flgAllowed, and
 * posts code 21 so the label shows the wait message. It then disables the button and marks the
 * intent with IS_CANCELLED.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import android.widget.Button;

final class CancelClickListener implements View.OnClickListener {

	CancelClickListener(ProgressView progressView, Button button1) {
		super();
		view = progressView;
		button = button1;
	}

	@Override
	public final void onClick(View v) {

		// ContactSyncThread checks flgRestoring before each contact, so it inserts no further
		// contacts after this is set.
		EASSync.flgRestoring = true;
		EASSync.flgAllowed = true;
		ProgressView.uiHandler.sendEmptyMessage(21);
		button.setEnabled(false);
		view.getIntent().putExtra("IS_CANCELLED", true);
	}

	final Button button;
	final ProgressView view;
}
