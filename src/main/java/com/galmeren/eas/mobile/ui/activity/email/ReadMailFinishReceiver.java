/*
 * On any broadcast it receives, closes ReadMail, resets ScheduleManager.monthSet to false, and
 * sets EASSync.iMenuCounter back to 1 when it is 3.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ReadMailFinishReceiver extends BroadcastReceiver {
	final ReadMail mail;

	ReadMailFinishReceiver(ReadMail aThis) {
		this.mail = aThis;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		mail.finish();
		ScheduleManager.monthSet = false;
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
