package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * OK of the "no valid address" warning: puts the cursor back into the To field.
 */
final class FocusSubjectListener implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	FocusSubjectListener(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		composeEmail.toView.requestFocus();
	}
}
