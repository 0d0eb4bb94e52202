package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of ContactSearchResults and UniversalContacts. Turning the screen off
 * marks the coming resume, so the PIN is asked again only once the inactivity time has passed.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final ContactSearchResults results;
	final UniversalContacts contacts;

	ScreenReceiver(ContactSearchResults results) {
		this.results = results;
		this.contacts = null;
	}

	ScreenReceiver(UniversalContacts contacts) {
		this.results = null;
		this.contacts = contacts;
	}

	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (results != null)
				results.firstResume = true;
			if (contacts != null)
				contacts.pinCheckPending = true;
		}
	}
}
