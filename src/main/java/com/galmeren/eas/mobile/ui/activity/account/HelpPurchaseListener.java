package com.galmeren.eas.mobile.ui.activity.account;

import com.a.a.a.a.k;

/**
 * Listener handed to the billing helper after an in-app purchase; it keeps the Help screen it
 * was built with and adds no methods.
 */
final class HelpPurchaseListener implements k {
	final Help owner;

	HelpPurchaseListener(Help owner) {
		this.owner = owner;
	}
}
