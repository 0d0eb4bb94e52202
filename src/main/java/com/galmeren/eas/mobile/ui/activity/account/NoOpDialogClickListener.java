/*
 * Dialog button listener whose click does nothing, so the dialog simply closes as buttons do by
 * default.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final Advanced advanced;

	NoOpDialogClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
	}
}
