/*
 * Dialog button that only dismisses its dialog; the stored account list is not used when it is
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final AccountsList accountsList;

	DismissDialogClickListener(AccountsList list) {
		this.accountsList = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
