/*
 * Click handler that moves focus in touch mode to the day chooser's sunBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusSunListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusSunListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.sunBox.requestFocusFromTouch();
	}
}
