package com.galmeren.eas.mobile.ui.activity.email;

/**
 * ComposeEmail's billing setup, as LicenseCheckRunnable does it for EmailExpList: creates the
 * helper, and once setup succeeds (its setup-finished callback, a(p)) queries the inventory with
 * billingCallback, which then runs the trial and licence check.
 */
final class ComposeLicenseCheckRunnable implements Runnable, com.a.a.a.a.n {
	final ComposeEmail composeEmail;

	ComposeLicenseCheckRunnable(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	@Override
	public final void run() {
		// Any exception here is only logged; billingHelper stays unset if the constructor throws.
		try {
			composeEmail.billingHelper = new com.a.a.a.a.d(composeEmail.getApplicationContext(),
					"YOUR_BASE64_ENCODED_PUBLIC_KEY");
			composeEmail.billingHelper.a(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void a(com.a.a.a.a.p result) {
		if (result.a()) {
			composeEmail.billingHelper.a(composeEmail.billingCallback);
		}
	}
}
