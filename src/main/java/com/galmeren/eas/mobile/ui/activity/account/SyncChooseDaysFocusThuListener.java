/*
 * Click handler that moves focus in touch mode to the day chooser's thuBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusThuListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusThuListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.thuBox.requestFocusFromTouch();
	}
}
