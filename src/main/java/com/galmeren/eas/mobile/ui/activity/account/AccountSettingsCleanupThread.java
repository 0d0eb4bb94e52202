/*
 * Background thread that marks the current account in three shared per-account maps, false in
 * SyncManager.syncEnabled and SyncScheduler.syncFlags and true in HashUtil.map, and then calls
 * AccountSettings.saveAccount.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.mobile.service.SyncScheduler;

final class AccountSettingsCleanupThread extends Thread {
	final AccountSettings settings;

	AccountSettingsCleanupThread(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void run() {
		SyncManager.syncEnabled.put(this.settings.account.getId(),
				Boolean.valueOf(false));
		HashUtil.map.put(this.settings.account.getId(),
				Boolean.valueOf(true));
		SyncScheduler.syncFlags.put(this.settings.account.getId(),
				Boolean.valueOf(false));
		AccountSettings.saveAccount(this.settings);
	}
}
