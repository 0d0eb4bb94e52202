/*
 * Click handler that asks the owning TaskRecurrenceTypes to show its managed dialog with id 0. The
 * owner decides what that dialog holds.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the dialog with id 0
 */
final class RecurrenceDialogZeroListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceDialogZeroListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.showDialog(0);
	}
}
