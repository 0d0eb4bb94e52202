package com.galmeren.eas.mobile.service;

import android.content.Intent;

/**
 * The SCHEDULER start as onStart receives it: the same work as DateChangedThread, for the
 * account of the intent.
 */
final class SchedulerThread extends Thread {
	final PingService service;
	final Intent intent;
	final String accountId;

	SchedulerThread(PingService service, Intent intent, String accountId) {
		this.service = service;
		this.intent = intent;
		this.accountId = accountId;
	}

	@Override
	public final void run() {
		new DateChangedThread(service, intent.getBooleanExtra("DATE_CHANGED", false), accountId).run();
	}
}
