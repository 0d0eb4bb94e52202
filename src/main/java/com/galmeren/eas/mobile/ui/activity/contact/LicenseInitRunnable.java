/*
 * Builds the object held in contactList.billingHelper from the list's context and a fixed key
 * string, then calls its a method with a LicenseResultCallback bound to this runnable.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

final class LicenseInitRunnable implements Runnable {
	final ContactList contactList;

	LicenseInitRunnable(ContactList list) {
		this.contactList = list;
	}

	@Override
	public void run() {
		try {
			// Create the billing object
			String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
			this.contactList.billingHelper = new com.a.a.a.a.d(
					this.contactList.context, base64EncodedPublicKey);
			this.contactList.billingHelper.a(new LicenseResultCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
