package com.galmeren.eas.mobile.service;

import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.sync.SyncManager;

import java.util.Vector;

/**
 * After a reboot no alarm is left: arms each account's next calendar reminder again, then
 * schedules the sync of every account again.
 */
final class AccountRefreshThread extends Thread {
	final PingService service;

	AccountRefreshThread(PingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Vector accounts = AccountSyncThread.listAccounts(service);
		for (int i = 0; i < accounts.size(); i++) {
			try {
				CalendarReminderManager.getInstance(PingService.application).scheduleNextAlarm((String) accounts.elementAt(i));
			} catch (Exception e) {
			}
		}
		// Started at boot, before any screen has set the sync manager's context.
		if (SyncManager.appContext == null)
			SyncManager.appContext = PingService.application;
		SyncManager.restartPing("");
	}
}
