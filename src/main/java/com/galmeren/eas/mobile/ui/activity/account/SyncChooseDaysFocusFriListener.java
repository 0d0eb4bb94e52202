/*
 * Click handler that moves focus in touch mode to the day chooser's friBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusFriListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusFriListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.friBox.requestFocusFromTouch();
	}
}
