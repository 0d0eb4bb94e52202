package com.galmeren.eas.mobile.service;

/**
 * The RESET_CALENDAR_TIMEZONE start as onStartCommand receives it: CalendarResetTask for the
 * account of the start, or for every account.
 */
final class TimezoneResetTask implements Runnable {
	final PingService service;

	TimezoneResetTask(PingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		new CalendarResetTask(service, service.accountId).run();
	}
}
