/*
 * Callback given to billingHelper. When info.a() is true, it passes the EmailFolders inAppListener
 * to billingHelper.a.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class LicenseCheckCallback implements com.a.a.a.a.n {
	final LicenseCheckRunnable2 checker;

	LicenseCheckCallback(LicenseCheckRunnable2 aThis) {
		this.checker = aThis;
	}

	@Override
	public final void a(com.a.a.a.a.p info) {
		if (info.a()) {
			checker.folders.billingHelper.a(checker.folders.inAppListener);
		}
	}
}
