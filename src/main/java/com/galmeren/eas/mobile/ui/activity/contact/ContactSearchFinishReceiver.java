/*
 * Broadcast receiver that finishes the search results screen, clears ScheduleManager.monthSet and
 * moves EASSync.iMenuCounter from 3 back to 1; any other counter value is left unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ContactSearchFinishReceiver extends BroadcastReceiver {
	final ContactSearchResults results;

	ContactSearchFinishReceiver(ContactSearchResults results) {
		super();
		this.results = results;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		results.finish();
		ScheduleManager.monthSet = false;
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
