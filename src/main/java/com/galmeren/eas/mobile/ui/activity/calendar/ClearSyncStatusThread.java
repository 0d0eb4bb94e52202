/*
 * Background thread that resets three shared per-account status maps for the event's account
 * before it starts a sync.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

/**
 * Clears the per-account sync flags for owner.account.getId(), then calls runSync.
 */
final class ClearSyncStatusThread extends Thread {
	final CalendarEventAddEdit owner;

	ClearSyncStatusThread(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void run() {
		SyncManager.syncEnabled.put(owner.account.getId(), false);
		// HashUtil.map gets true while the other two maps get false, and all three puts come
		// before runSync.
		HashUtil.map.put(owner.account.getId(),  true);
		SyncScheduler.syncFlags.put(owner.account.getId(), false);
		owner.runSync();
	}
}
