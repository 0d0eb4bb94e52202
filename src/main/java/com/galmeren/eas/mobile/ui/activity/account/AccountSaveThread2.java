package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.HashUtil;

final class AccountSaveThread2 extends Thread {

	final PasswordEntry entry;

	AccountSaveThread2(PasswordEntry In1) {
		this.entry = In1;
	}

	/**
	 * Disables sync for the HashUtil.key account and removes all accounts and local data through
	 * SyncManager. It then closes with
	 * RESULT_OK and marks a policy update as required.
	 */
	public final void run() {
		com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key, false);
		SyncManager syncManager = SyncManager.getInstance();
		Context context = this.entry.context;
		String key = HashUtil.key;
		syncManager.removeAccount(context);

		// Closes any activity this one started with request code 9.
		this.entry.finishActivity(9);
		EASSync.flgPinEntry = false;
		PolicyHandler.policyUpdateRequired = true;
		this.entry.setResult(-1);
		this.entry.finish();
	}
}
