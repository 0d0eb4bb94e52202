package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of AccountSettings and OutOfOffice. Turning the screen off marks the
 * coming resume, so the PIN is asked again only once the inactivity time has passed.
 */
final class ScreenReceiver2 extends BroadcastReceiver {
	final AccountSettings settings;
	final OutOfOffice office;

	ScreenReceiver2(AccountSettings settings) {
		this.settings = settings;
		this.office = null;
	}

	ScreenReceiver2(OutOfOffice office) {
		this.settings = null;
		this.office = office;
	}

	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (settings != null)
				settings.pendingPinCheck = true;
			if (office != null)
				office.returnedFromBackground = true;
		}
	}
}
