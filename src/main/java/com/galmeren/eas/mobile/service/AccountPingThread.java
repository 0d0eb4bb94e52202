package com.galmeren.eas.mobile.service;

/**
 * Pings one account on its own thread; the ping is a long poll.
 */
final class AccountPingThread extends Thread {
	final PingService service;
	final String accountId;

	AccountPingThread(PingService service, String accountId) {
		this.service = service;
		this.accountId = accountId;
	}

	@Override
	public final void run() {
		try {
			service.pingAccount(accountId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
