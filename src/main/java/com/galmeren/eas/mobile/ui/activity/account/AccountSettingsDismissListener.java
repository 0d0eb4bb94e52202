/*
 * No handler of the clear confirmation; it does nothing, so the dialog just closes and the fields
 * stay as they were.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class AccountSettingsDismissListener implements DialogInterface.OnClickListener {
	final AccountSettingsClearListener clearListener;

	AccountSettingsDismissListener(AccountSettingsClearListener accountSettingsClearListener) {
		this.clearListener = accountSettingsClearListener;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
