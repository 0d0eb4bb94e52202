/*
 * On any broadcast it clears ScheduleManager.monthSet and resets EASSync.iMenuCounter from 3 to 1,
 * leaving any other counter value as it is.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class AttachmentsReceiver extends BroadcastReceiver {

	final EmailAttachments attachments;
	
	AttachmentsReceiver(final EmailAttachments attachments) {
        this.attachments = attachments;
    }

	public final void onReceive(final Context con, final Intent in) {

		ScheduleManager.monthSet = false;

	    if( EASSync.iMenuCounter == 3 ) {
	        EASSync.iMenuCounter = 1;
	    }
				
		ScheduleManager.monthSet = false;
	}
}
