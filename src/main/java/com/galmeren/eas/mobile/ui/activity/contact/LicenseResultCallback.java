/*
 * Callback for the helper's setup: the contact list's purchaseListener is passed to the helper's a
 * method only when the result's a() returns true.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

final class LicenseResultCallback implements com.a.a.a.a.n {
	final LicenseInitRunnable runnable;

	LicenseResultCallback(LicenseInitRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void a(com.a.a.a.a.p info) {
		if (info.a()) {
			this.runnable.contactList.billingHelper.a(this.runnable.contactList.purchaseListener);
		}
	}

}
