/*
 * Ends the compose screen on any broadcast it receives. It then clears ScheduleManager.monthSet
 * and resets EASSync.iMenuCounter to 1 when it is 3, leaving other counter values unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class FinishReceiver2 extends BroadcastReceiver {

	final ContactCompose compose;
	
	FinishReceiver2(final ContactCompose compose) {
        this.compose = compose;
    }

	public final void onReceive(final Context con, final Intent in) {
		compose.finish();
		ScheduleManager.monthSet = false;

	    if( EASSync.iMenuCounter == 3 ) {
	        EASSync.iMenuCounter = 1;
	    }
	}
}
