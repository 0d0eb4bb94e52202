package com.galmeren.eas.mobile.ui.activity.account;

import com.a.a.a.a.n;
import com.a.a.a.a.p;

/**
 * Billing setup result for Help: once setup succeeded, the owned purchases are queried and
 * checked by Help's inventory listener.
 */
final class LicenseSetupCallback implements n {
	final LicenseCheckRunnable runnable;

	LicenseSetupCallback(LicenseCheckRunnable runnable) {
		this.runnable = runnable;
	}

	public final void a(p result) {
		if (result.a()) {
			runnable.owner.licenseChecker.a(runnable.owner.deviceLimiterCallback);
		}
	}
}
