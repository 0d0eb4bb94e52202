/*
 * Confirm button handler for saving an event. editMode 0 adds a new event and closes the activity,
 * and any other value updates the existing event through the static updateEvent.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

import com.galmeren.eas.util.HashUtil;

final class ConfirmSaveDialogListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	ConfirmSaveDialogListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (owner.editMode == 0) {
			owner.addEvent(HashUtil.key);
			owner.setResult(Activity.RESULT_OK);
			owner.finish();
		} else {
			// The result is set before updateEvent, and this branch does not call finish.
			owner.setResult(Activity.RESULT_OK);
			CalendarEventAddEdit.updateEvent(owner, HashUtil.key);
		}
	}
}
