/*
 * Dialog button handler that only cancels its dialog, whichever button was pressed.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	CancelDialogListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
