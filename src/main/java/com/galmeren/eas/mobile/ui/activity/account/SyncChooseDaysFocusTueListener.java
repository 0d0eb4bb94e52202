/*
 * Click handler that moves focus in touch mode to the day chooser's tueBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusTueListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusTueListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.tueBox.requestFocusFromTouch();
	}
}
