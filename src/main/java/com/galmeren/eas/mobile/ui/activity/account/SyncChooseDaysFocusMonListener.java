/*
 * Click handler that moves focus in touch mode to the day chooser's monBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusMonListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusMonListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.monBox.requestFocusFromTouch();
	}
}
