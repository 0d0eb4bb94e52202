package com.galmeren.eas.mobile.ui.activity.account;

/**
 * Background thread behind the "fetching version info" progress screen: stores the entered
 * account with its password encrypted, then validates it with the server (protocol version,
 * policy and folders), as the account setup thread does.
 */
final class VersionInfoThread extends Thread {
	final AccountSettings settings;

	VersionInfoThread(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void run() {
		new AccountSettingsSetupThread(this.settings).run();
	}
}
