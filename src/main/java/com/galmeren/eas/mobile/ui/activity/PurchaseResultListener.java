package com.galmeren.eas.mobile.ui.activity;

import com.billing.inapp.iab.util.LicenseCheckerCallback;
import com.billing.inapp.iab.util.PurchaseInfo;
import com.billing.inapp.iab.util.SkuProvider;

/**
 * Purchase result callback. On success, only the "inappv3_2013" SKU causes any work here.
 */
final class PurchaseResultListener implements LicenseCheckerCallback {

	final MenuGrid grid;

	PurchaseResultListener(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	@Override
	public final void onResult(PurchaseInfo response) {

		if (!response.isFailure()) {

			if (SkuProvider.getSku().equals("inappv3_2013")) {
				// Re-reads the inventory using the grid's skuKey.
				grid.billingHelper.queryInventory(grid.skuKey);
			} else if (SkuProvider.getSku().equals("eas_subv3_a_2013")) {

			} else if (SkuProvider.getSku().equals("eas_subv3_m_2013")) {

			}
		}

	}

}
