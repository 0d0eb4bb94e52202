package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.sync.SyncManager;

/**
 * Runs TaskExpList's Tasks sync off the UI thread, with sync marked off for the account until the
 * answer comes back.
 */
final class MarkSyncThread extends Thread {
	final TaskExpList list;

	MarkSyncThread(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void run() {
		SyncManager.syncEnabled.put(TaskExpList.currentAccount.getEmail(), Boolean.valueOf(false));
		TaskExpList.runManualSync(list);
	}
}
