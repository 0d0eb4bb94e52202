package com.galmeren.eas.mobile.ui.activity.account;

/**
 * Background thread behind the "fetching version info" progress screen: validates the entered
 * account with the server (protocol version, policy and folders).
 */
final class VersionInfoThread extends Thread {
	final AccountSettings settings;

	VersionInfoThread(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void run() {
		AccountSettings.validateAccount(this.settings);
	}
}
