/*
 * Prepares a newly set-up account for syncing on a background thread, then starts the policy step.
 * It sets the account's entries in the SyncManager and SyncScheduler maps to false and its
 * HashUtil.map entry to true, sets a sync window of 24 and rebuilds the periodic sync table. It
 * then saves the account and re-encrypts the password when it does not decrypt, before calling
 * runPolicyCommand. SyncManager here is the sync package's class, not the account one used by the
 * removal threads. The database is closed and the ScheduleManager cipher cleared in finally on
 * every path.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.database.sqlite.SQLiteException;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

final class SyncStartThread extends Thread {
	final UserSelection userSelection;

	SyncStartThread(UserSelection selection) {
		this.userSelection = selection;
	}

	public final void run() {
		AccountDatabase db = new AccountDatabase(UserSelection.appContext);

		try {
			try {
				ScheduleManager.initCipher();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both static maps are null-checked, so the thread still works when a map has not been
			// created.
			if(SyncManager.syncEnabled != null) {
				SyncManager.syncEnabled.put(this.userSelection.easAccount.getEmail(), Boolean.valueOf(false));
			}

			if(SyncScheduler.syncFlags != null) {
				SyncScheduler.syncFlags.put(this.userSelection.easAccount.getEmail(), Boolean.valueOf(false));
			}

			HashUtil.map.put(this.userSelection.easAccount.getEmail(), true);
			this.userSelection.easAccount.setSyncWindow(24);
			int periodicSyncinSetting=0;
			// A SQLiteException from countRows leaves the count at 0, so fresh periodic settings
			// are created.
			try{
				periodicSyncinSetting = db.countRows("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(this.userSelection.easAccount.getEmail()));
			}catch (SQLiteException e){

			}
            if(periodicSyncinSetting >0) {
                db.clearTable("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(this.userSelection.easAccount.getEmail()));
                periodicSyncinSetting = 0;
            }

            // a negative row count leaves the periodic sync settings untouched
            if(periodicSyncinSetting == 0) {
                this.userSelection.createPeriodicSyncSettings();
            }

			PolicyHandler.saveAccount(this.userSelection.easAccount, UserSelection.appContext);
			StringCipher cipher = new StringCipher();

			try {
				cipher.initBackupKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(this.userSelection.easAccount.getPassword() != null) {
				// A non-null decrypt result keeps the stored password; a null one means it is
				// treated as plain text and passed through encryptIfEnabled.
				String password = cipher.decrypt(this.userSelection.easAccount.getPassword());
				if (password == null) {
					password = cipher.encryptIfEnabled(this.userSelection.easAccount.getPassword());
					this.userSelection.easAccount.setPassword(password);
				}
			}
			cipher.clear();
			UserSelection.runPolicyCommand(this.userSelection);
		} finally {
			db.close();
			ScheduleManager.clearCipher();
		}

	}
}
