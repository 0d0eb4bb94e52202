package com.galmeren.eas.mobile.service;

import android.os.Handler;

/**
 * Handler of PingService, bound to the looper of the thread that created the service. The
 * service posts nothing to it; the pings run on their own threads.
 */
final class PingHandler extends Handler {
	final PingService service;

	PingHandler(PingService service) {
		this.service = service;
	}
}
