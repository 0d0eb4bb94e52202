package com.galmeren.eas.mobile.ui.activity.account;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

final class EveryWeekdayClickListener implements m {

	final Help owner;

	EveryWeekdayClickListener(final Help owner) {

		this.owner = owner;
	}

	@Override
	public final void a(final p purchase) {
		/* Check if there is any existing purchase or not */

		if (!purchase.b()) {
			/*
			 * We need to verify purchase with license server, only if user is
			 * purchased in-app
			 */
			if (r.a().equals("inappv3_2013")) {
				/* Purchase license check with license server */
				owner.licenseChecker
						.a(owner.licenseResultListener);
			} else if (r.a().equals("eas_subv3_a_2013")) {
			} else if (r.a().equals("eas_subv3_m_2013")) {
			}
		}
	}
}
