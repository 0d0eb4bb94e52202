/*
 * Cancels the out-of-office screen: it unregisters the screen receiver, returns result code 0 and
 * finishes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class OofSettingsCancelClickListener implements
		android.view.View.OnClickListener {

	final OutOfOfficeSettings settings;

	OofSettingsCancelClickListener(OutOfOfficeSettings outofofficesettings) {
		settings = outofofficesettings;
	}

	public final void onClick(View view) {
		// Unregistering a receiver that is not registered throws, and that exception is swallowed
		// so cancel still finishes.
		try {
			settings.unregisterReceiver(settings.screenReceiver);
		} catch (Exception exception) {
		}
		settings.setResult(0);
		settings.finish();
	}
}
