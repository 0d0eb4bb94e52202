/*
 * Keeps the MenuGrid it is given and adds no behaviour of its own.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.a.a.a.a.k;

final class SetupFinishedListener implements k {
	final MenuGrid grid;

	SetupFinishedListener(MenuGrid menuGrid) {
		super();
		grid = menuGrid;
	}
}
