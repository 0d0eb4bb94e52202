/*
 * Dialog button listener for a ComposeEmail screen; pressing the button runs no code of its own.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	final ComposeEmail composeEmail;

	NoOpClickListener2(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
