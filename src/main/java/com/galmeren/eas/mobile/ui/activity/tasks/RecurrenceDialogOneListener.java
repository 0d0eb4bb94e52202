/*
 * Click handler that asks the owning TaskRecurrenceTypes to show its managed dialog with id 1.
 * What that dialog holds is decided by the owner.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the dialog with id 1
 */
final class RecurrenceDialogOneListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;

	RecurrenceDialogOneListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.showDialog(1);
	}
}
