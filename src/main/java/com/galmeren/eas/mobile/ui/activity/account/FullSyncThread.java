package com.galmeren.eas.mobile.ui.activity.account;

/**
 * Full resync off the UI thread: the chosen collections are cleared locally, then saved and
 * synchronized again.
 */
final class FullSyncThread extends Thread {
	final FullSync sync;

	FullSyncThread(FullSync sync) {
		this.sync = sync;
	}

	public final void run() {
		sync.resetSyncData();
		FullSync.performSync(sync);
	}
}
