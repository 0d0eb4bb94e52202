/*
 * Background thread that saves the account settings and then validates them. It sets the account
 * false in syncEnabled and syncFlags and true in HashUtil.map, and sets state 24. It then rewrites
 * the periodic sync schedules, fills in defaults, saves the account, encrypts the password if
 * needed and calls validateAccount. The database and ScheduleManager's cipher are released in
 * finally even if a step throws.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.ProviderList;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.email.provider.StringCipher;

final class AccountSettingsSetupThread extends Thread {
	final AccountSettings settings;

	AccountSettingsSetupThread(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void run() {
		AccountDatabase db = new AccountDatabase(this.settings.context);
		int accountExists = 0;
		try {
			try {
				// A failure to set up the cipher is only logged, and the save still goes on.
				ScheduleManager.initCipher();
			} catch (Exception e) {
				e.printStackTrace();
			}
			com.galmeren.eas.sync.SyncManager.syncEnabled.put(this.settings.account.getId(),
					Boolean.valueOf(false));
			SyncScheduler.syncFlags.put(this.settings.account.getId(),
					Boolean.valueOf(false));
			HashUtil.map.put(this.settings.account.getId(),
					Boolean.valueOf(true));
			this.settings.account.setState(24);
			// A blank server or email skips the notification, ring tone and account-removal steps,
			// but the account is still saved and validated below.
			if ((this.settings.server.trim().length() > 0)
					&& (this.settings.account.getEmail().trim().length() > 0)) {
				((NotificationManager) this.settings
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancelAll();
				try {
					if (PingService.ringtone.isPlaying())
						PingService.ringtone.stop();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				SyncManager.getInstance().removeAccount(this.settings.context, HashUtil.key);
				AccountSettings.runSyncAfterSave(this.settings);
			}
			try {
				// If countRows throws SQLiteException, the count stays 0, so the clear is skipped
				// and the schedules are still saved.
				accountExists = db.countRows("DB_EAS_PERIODIC_SYNC"
						+ HashUtil.hashOf(this.settings.account
								.getId()));
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
			// A non-zero count is reset to 0 after the clear, so the schedules are rewritten
			// whether or not old rows existed.
			if (accountExists > 0) {
				db.clearTable("DB_EAS_PERIODIC_SYNC"
						+ HashUtil.hashOf(this.settings.account
								.getId()));
				accountExists = 0;
			}
			if (accountExists == 0)
				this.settings.saveSyncSchedules();
			// An empty or blank-only protocol version is given 2.5 before the save.
			if (this.settings.account.getProtocolVersion().trim().length() == 0)
				this.settings.account.setProtocolVersion("2.5");
			this.settings.account
					.setProvider(ProviderList.selectedProvider);
			PolicyHandler.saveAccount(this.settings.account,
					this.settings.context);
			StringCipher cipher = new StringCipher();
			try {
				cipher.initBackupKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// encrypt the password unless it is already stored encrypted
			if ((this.settings.account.getPassword() != null)) {
				if (cipher.decrypt(this.settings.account.getPassword()) == null) {
					this.settings.account.setPassword(cipher.encryptIfEnabled(this.settings.account
							.getPassword()));
				}
			}
			// cipher.clear() runs before validateAccount, while ScheduleManager's cipher stays set
			// up until the finally block.
			cipher.clear();
			AccountSettings.validateAccount(this.settings);
		} finally {
			db.close();
			ScheduleManager.clearCipher();
		}
	}
}
