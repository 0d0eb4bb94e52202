/*
 * Acts only when response.b() is false and r.a() equals the first listed id. In that case it
 * passes grid.setupListener to grid.billingService.a; any other result changes nothing.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

final class PurchaseResultListener implements m {

	final MenuGrid grid;

	PurchaseResultListener(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	@Override
	public final void a(p response) {

		if (!response.b()) {

			if (r.a().equals("inappv3_2013")) {
				// Hands the grid's follow-up listener to the helper.
				grid.billingService.a(grid.setupListener);
			} else if (r.a().equals("eas_subv3_a_2013")) {

			} else if (r.a().equals("eas_subv3_m_2013")) {

			}
		}

	}

}
