/*
 * Click handler that moves focus in touch mode to the day chooser's satBox, whatever view was
 * clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysFocusSatListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysFocusSatListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.satBox.requestFocusFromTouch();
	}
}
