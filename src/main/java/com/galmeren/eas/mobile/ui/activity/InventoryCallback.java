/*
 * When result.b() is false, sets EASSync.flgWaiting if inv.a returns non-null for any of six ids,
 * checked in a fixed order that stops at the first match. It then runs the grid's trial and
 * license checks. flgWaiting is never cleared here, so once it is true no id is checked.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;

final class InventoryCallback implements o {
	final MenuGrid grid;

	InventoryCallback(MenuGrid menuGrid) {
		super();
		this.grid = menuGrid;
	}

	// Sets the flag as soon as any of the known products is owned
	@Override
	public final void a(p result, q inv) {

		if (!result.b()) {
			if (inv.a("inappv3_2013") != null) {
				EASSync.flgWaiting = true;
			}

			if (!EASSync.flgWaiting) {
				if (inv.a("eas_subv3_a_2013") != null) {
					EASSync.flgWaiting = true;
				}

				if (!EASSync.flgWaiting) {
					if (inv.a("eas_subv3_m_2013") != null) {
						EASSync.flgWaiting = true;
					}
				}
			}

			if (!EASSync.flgWaiting) {

				if (inv.a("lic_2012") != null) {
					EASSync.flgWaiting = true;
				}
				if (!EASSync.flgWaiting) {
					if (inv.a("myeas_a_2012") != null) {
						EASSync.flgWaiting = true;
					}
					if (!EASSync.flgWaiting) {
						if (inv.a("myeas_m_2012") != null) {
							EASSync.flgWaiting = true;
						}
					}
				}
			}

			// The trial check runs before the license check, and both run whether or not an id
			// matched; when result.b() is true, neither runs.
			this.grid.checkTrialPeriod();

			grid.checkLicense();
		}

	}

}
