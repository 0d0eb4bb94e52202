package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of SendSMS. Turning the screen off marks the coming resume, so the PIN is
 * asked again only once the inactivity time has passed.
 */
final class SendSMSScreenReceiver extends BroadcastReceiver {
	final SendSMS owner;

	SendSMSScreenReceiver(SendSMS owner) {
		this.owner = owner;
	}

	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.pinCheckPending = true;
		}
	}
}
