package com.galmeren.eas.mobile.service;

import com.galmeren.eas.calendar.CalendarReminderManager;

import java.util.Vector;

/**
 * On a change of date, rebuilds the calendar reminders of each account whose reminder window has
 * run out.
 */
final class AccountCleanupThread extends Thread {
	final PingService service;

	AccountCleanupThread(PingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Vector accounts = AccountSyncThread.listAccounts(service);
		for (int i = 0; i < accounts.size(); i++) {
			try {
				CalendarReminderManager.getInstance(PingService.application).refreshIfExpired((String) accounts.elementAt(i));
			} catch (Exception e) {
			}
		}
	}
}
