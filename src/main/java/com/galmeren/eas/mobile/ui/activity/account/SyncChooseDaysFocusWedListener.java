/*
 * Click handler that moves focus in touch mode to the day chooser's wedBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusWedListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusWedListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.wedBox.requestFocusFromTouch();
	}
}
