/*
 * Handles a pick in a choice dialog by storing its index in modeFlag, closing the dialog and
 * calling applySelectedChoice.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class ChoiceSelectListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;
	
	ChoiceSelectListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before applySelectedChoice runs, so the new value is already in place;
		// SyncWakeLockThread later sends it as pageOffset.
		owner.modeFlag = which;
		dialog.cancel();
		owner.applySelectedChoice();
	}
}
