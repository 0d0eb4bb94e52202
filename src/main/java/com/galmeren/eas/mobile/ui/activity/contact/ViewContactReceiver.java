/*
 * Broadcast receiver that closes the contact view screen on any broadcast and sets
 * ScheduleManager.monthSet to false. It also changes EASSync.iMenuCounter from 3 to 1 and leaves
 * every other counter value unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ViewContactReceiver extends BroadcastReceiver {
	final ViewContact viewContact;

	ViewContactReceiver(ViewContact contact) {
		this.viewContact = contact;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		viewContact.finish();
		ScheduleManager.monthSet = false;
		if (EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}
}
