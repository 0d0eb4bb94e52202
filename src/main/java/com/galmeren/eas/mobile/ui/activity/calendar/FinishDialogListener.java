/*
 * Dialog button handler that closes the add/edit screen with RESULT_OK, whichever button was
 * pressed.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	FinishDialogListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {	
		// The result has to be set before finish for the caller to receive it.
		owner.setResult(Activity.RESULT_OK);
		owner.finish();
	}
}
