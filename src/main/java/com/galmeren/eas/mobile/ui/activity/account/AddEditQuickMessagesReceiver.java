/*
 * Closes the quick-message editor when a broadcast it is registered for arrives. It then clears
 * monthSet and resets a menu counter of exactly 3 to 1, leaving other counter values alone.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class AddEditQuickMessagesReceiver extends BroadcastReceiver {
	final AddEditQuickMessages messagesActivity;

	AddEditQuickMessagesReceiver(AddEditQuickMessages messages) {
		this.messagesActivity = messages;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		messagesActivity.finish();
		ScheduleManager.monthSet=false;
		if(EASSync.iMenuCounter==3){EASSync.iMenuCounter=1;}		

	}
}
