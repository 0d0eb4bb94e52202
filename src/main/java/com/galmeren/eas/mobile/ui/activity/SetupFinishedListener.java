package com.galmeren.eas.mobile.ui.activity;

import com.billing.inapp.iab.util.BillingSetupListener;

/**
 * Holds the grid reference and declares no callback methods of its own.
 */
final class SetupFinishedListener implements BillingSetupListener {
	final MenuGrid grid;

	SetupFinishedListener(MenuGrid menuGrid) {
		super();
		grid = menuGrid;
	}
}
