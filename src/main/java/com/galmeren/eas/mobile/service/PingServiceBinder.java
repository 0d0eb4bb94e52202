package com.galmeren.eas.mobile.service;

import android.os.Binder;

/**
 * Binder returned by PingService.onBind; a bound client reaches the running service through it.
 */
final class PingServiceBinder extends Binder {
	private final PingService service;

	PingServiceBinder(PingService service) {
		this.service = service;
	}

	PingService getService() {
		return service;
	}
}
