/*
 * Click handler for the vibrate checkbox on NewMailAlerts that only moves focus to it;
 * MailAlertSaveListener reads the vibrate checkbox by id when saving.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class VibrateCheckListener implements View.OnClickListener {

	final NewMailAlerts alerts;

	final CheckBox vibrateBox;

	VibrateCheckListener(final NewMailAlerts alerts, final CheckBox vibrateBox) {

		this.alerts = alerts;
		this.vibrateBox = vibrateBox;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		this.vibrateBox.requestFocusFromTouch();
	}
}
