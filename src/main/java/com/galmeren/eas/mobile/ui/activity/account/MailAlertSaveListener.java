/*
 * Save handler for NewMailAlerts: it stores the vibrate choice and the alert tone in the account
 * settings record, then returns RESULT_OK and closes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;

final class MailAlertSaveListener implements View.OnClickListener {

	final NewMailAlerts alerts;

	MailAlertSaveListener(final NewMailAlerts owner) {

		this.alerts = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		AccountDatabase local = new AccountDatabase(this.alerts.activityContext);

		try {

			try {
				this.alerts.unregisterReceiver(this.alerts.screenStateReceiver);
			} catch (Exception e) {
			}

			CheckBox vibrateCheckBox = ((CheckBox) this.alerts
					.findViewById(R.id.ChckEmNmailVibrate));
			this.alerts.vibrate = vibrateCheckBox.isChecked();
			// Vibrate is stored as "1" or "0" and the tone as held in mailAlertTone. The record
			// key is "DB_EAS_SETTINGS" followed by HashUtil.keyHash().
			local.updateRecord("DB_EAS_SETTINGS"
					+ HashUtil.keyHash(), new String[] { "MAIL_ALERT_VIBRATE",
					"MAIL_ALERT_TONE" }, new String[] {
					this.alerts.vibrate ? "1" : "0",
					this.alerts.mailAlertTone });

			this.alerts.setResult(Activity.RESULT_OK, null);
			this.alerts.finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the database on both the success and failure paths.
			local.close();
		}
	}
}
