/*
 * Creates the EmailFolders billingHelper from its context and a fixed string, then calls its a
 * method with a LicenseCheckCallback; any exception is printed and swallowed.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class LicenseCheckRunnable2 implements Runnable {
	final EmailFolders folders;

	LicenseCheckRunnable2(EmailFolders aThis) {
		this.folders = aThis;
	}

	@Override
	public final void run() {
		try {
			folders.billingHelper = new com.a.a.a.a.d(folders.context, 
					"BASE64_PUBLIC_KEY_PLACEHOLDER");
			folders.billingHelper.a(new LicenseCheckCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
