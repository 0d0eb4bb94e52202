package com.galmeren.eas.mobile.ui.activity.account;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Listener that's called when we finish querying the items and subscriptions we
 * own
 */
final class PurchaseLicenseListener implements o {

	final Help owner;

	/**
	 * Constructor of the class
	 * 
	 * @param owner
	 */
	PurchaseLicenseListener(final Help owner) {

		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void a(final p purchase, final q inventory) {
		/* Only look at the inventory if the query succeeded */
		if (!purchase.b()) {
			/* See if an in-app purchase already exists */
			if (inventory.a("inappv3_2013") != null) {
				EASSync.flgWaiting = true;
			}
			if (!EASSync.flgWaiting) {
				/* See if an automatic subscription already exists */
				if (inventory.a("eas_subv3_a_2013") != null) {
					EASSync.flgWaiting = true;
				}
				if (!EASSync.flgWaiting) {
					/* See if a manual subscription already exists */
					if (inventory.a("eas_subv3_m_2013") != null) {
						EASSync.flgWaiting = true;
					}
				}
			}
			if (!EASSync.flgWaiting) {
				/* See if a 2012 license purchase already exists */
				if (inventory.a("lic_2012") != null) {
					EASSync.flgWaiting = true;
				}
				if (!EASSync.flgWaiting) {
					/* See if a 2012 automatic subscription already exists */
					if (inventory.a("myeas_a_2012") != null) {
						EASSync.flgWaiting = true;
					}
					if (!EASSync.flgWaiting) {
						/* See if a 2012 manual subscription already exists */
						if (inventory.a("myeas_m_2012") != null) {
							EASSync.flgWaiting = true;
						}
					}

				}
			}
		}
	}
}
