package com.galmeren.eas.mobile.ui.activity.account;

/**
 * Sets up the billing helper for Help off the UI thread; LicenseSetupCallback then queries the
 * owned purchases.
 */
final class LicenseCheckRunnable implements Runnable {
	final Help owner;

	LicenseCheckRunnable(Help owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			owner.licenseChecker = new com.a.a.a.a.d(owner.activityContext, "YOUR_BASE64_PUBLIC_KEY");
			owner.licenseChecker.a(new LicenseSetupCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
