/*
 * Cancel handler for NewMailAlerts: it unregisters the screen receiver, returns RESULT_CANCELED
 * with no data and closes without saving.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class MailAlertCancelListener implements View.OnClickListener {

	final NewMailAlerts alerts;

	MailAlertCancelListener(final NewMailAlerts owner) {

		this.alerts = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		try {
			// This throws when the receiver is not registered, and that is ignored.
			this.alerts.unregisterReceiver(this.alerts.screenStateReceiver);
		} catch (Exception e) {
		}

		this.alerts.setResult(Activity.RESULT_CANCELED, null);
		this.alerts.finish();
	}
}
