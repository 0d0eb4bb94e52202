/*
 * Dialog button handler that unregisters the remote wipe receiver and then closes the activity.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class UnregisterDismissListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	UnregisterDismissListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Any exception, such as from a receiver that is not registered, is ignored, so finish
			// still runs.
			owner.unregisterReceiver(owner.remoteWipeReceiver);
		} catch (Exception e) {}		
		owner.finish();
	}
}
