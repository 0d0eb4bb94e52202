package com.galmeren.eas.mobile.service;

import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Runs a SCHEDULER start of PingService: the account's alarm has fired, so its schedule runs now
 * (a sync or ping inside a window) and arms the next alarm. After a change of date, or without
 * an account, every account is scheduled again.
 */
final class DateChangedThread extends Thread {
	final PingService service;
	final boolean dateChanged;
	final String accountId;

	DateChangedThread(PingService service, boolean dateChanged) {
		this(service, dateChanged, service.accountId);
	}

	DateChangedThread(PingService service, boolean dateChanged, String accountId) {
		this.service = service;
		this.dateChanged = dateChanged;
		this.accountId = accountId;
	}

	@Override
	public final void run() {
		// Marks the run as started by the receiver; SyncScheduler only syncs while it is set.
		ScheduleManager.scheduleChanged = true;
		if (dateChanged || accountId == null || accountId.length() == 0) {
			if (SyncManager.appContext == null)
				SyncManager.appContext = PingService.application;
			SyncManager.restartPing("");
		} else {
			SyncScheduler.getInstance(PingService.application, accountId).runScheduledSync(accountId);
		}
	}
}
