/*
 * Timer task that SyncController.checkContactsSync runs at once and then every pollIntervalMs.
 * Each tick counts up owner.elapsedSeconds, opens ContactList with an empty non-search query
 * (bringing an existing instance to the front) and finishes the owner's activity.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.mobile.ui.activity.contact.ContactList;

import java.util.TimerTask;

final class ContactListRedirectTask extends TimerTask {
	final SyncController owner;

	ContactListRedirectTask(SyncController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.elapsedSeconds = owner.elapsedSeconds + 1;
		// On the 11th tick (count above 10) it dismisses dialog 19, cancels itself, clears the
		// shared static timer and resets the count; the redirect below still runs on that tick.
		if (owner.elapsedSeconds > 10) {
			try {
				owner.activity.dismissDialog(19);
			} catch (Exception e) {
			}
			cancel();
			SyncController.timer = null;
			owner.elapsedSeconds = 0;
		}
		ContactList.suppressSelection = false;

		Intent intent = new Intent(owner.appContext, ContactList.class);
		Bundle bundle2 = new Bundle();
		bundle2.putBoolean("SEARCH", false);
		bundle2.putString("QUERY", "");
		intent.putExtras(bundle2);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		owner.activity.startActivity(intent);
		owner.activity.finish();

	}
}
