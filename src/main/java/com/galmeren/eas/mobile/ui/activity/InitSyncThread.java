package com.galmeren.eas.mobile.ui.activity;

import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.util.HashUtil;

final class InitSyncThread extends Thread
{
	final MenuGrid grid;
	
	InitSyncThread(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	/**
	 * All three entries are keyed by account id and set before requestInboxSync runs. If anything
	 * throws, the exception is swallowed and loadInitSyncDate is skipped.
	 */
	public final void run() {
		try {
			SyncManager.syncEnabled.put(this.grid.account.getId(), false);
			HashUtil.map.put(this.grid.account.getId(), Boolean.TRUE);
			SyncScheduler.syncFlags.put(this.grid.account.getId(), false);
			this.grid.requestInboxSync();
			this.grid.loadInitSyncDate();
		} catch (Exception e) {}
	}
}
