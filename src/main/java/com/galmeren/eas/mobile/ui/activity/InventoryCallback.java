package com.galmeren.eas.mobile.ui.activity;

import com.billing.inapp.iab.util.BillingUpdateListener;
import com.billing.inapp.iab.util.InventoryInfo;
import com.billing.inapp.iab.util.PurchaseInfo;

/**
 * Inventory callback for the grid. It sets EASSync.flgWaiting when any of the six listed products
 * appears in the inventory.
 */
final class InventoryCallback implements BillingUpdateListener {
	final MenuGrid grid;

	InventoryCallback(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	// Sets the flag as soon as any of the known products is owned
	@Override
	public final void onInventoryLoaded(PurchaseInfo result, InventoryInfo inv) {

		// On a failed query nothing changes, and neither of the two grid calls at the end runs.
		if (!result.isFailure()) {
			if (inv.getPurchase("inappv3_2013") != null) {
				EASSync.flgWaiting = true;
			}

			// Each later lookup runs only while the flag is still false. The first owned product
			// wins, and if the flag was already true on entry, no lookup runs at all.
			if (!EASSync.flgWaiting) {
				if (inv.getPurchase("eas_subv3_a_2013") != null) {
					EASSync.flgWaiting = true;
				}

				if (!EASSync.flgWaiting) {
					if (inv.getPurchase("eas_subv3_m_2013") != null) {
						EASSync.flgWaiting = true;
					}
				}
			}

			if (!EASSync.flgWaiting) {

				if (inv.getPurchase("lic_2012") != null) {
					EASSync.flgWaiting = true;
				}
				if (!EASSync.flgWaiting) {
					if (inv.getPurchase("myeas_a_2012") != null) {
						EASSync.flgWaiting = true;
					}
					if (!EASSync.flgWaiting) {
						if (inv.getPurchase("myeas_m_2012") != null) {
							EASSync.flgWaiting = true;
						}
					}
				}
			}

			// Both calls run after the checks, whether or not a product was found.
			MenuGrid.access$3100(this.grid);

			grid.checkLicense();
		}

	}

}
