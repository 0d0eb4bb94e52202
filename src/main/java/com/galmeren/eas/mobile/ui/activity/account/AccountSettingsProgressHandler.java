/*
 * Handler that forwards each message's what code, without its data, to ProgressView.uiHandler, and
 * drops every message while EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class AccountSettingsProgressHandler extends Handler {
	final AccountSettings settings;

	AccountSettingsProgressHandler(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void handleMessage(Message message) {
		if (!EASSync.flgRestoring)
			ProgressView.uiHandler.sendEmptyMessage(message.what);
	}
}
