/*
 * Single-choice handler that writes the picked instance name into the monthly instance field and
 * closes the list dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * handle the instance selection
 */
final class RecurrenceTextSelectAListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceTextSelectAListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		this.owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// The item index reads instanceNames directly, so the list shown must come from that array
		// in the same order.
		this.owner.monthlyInstanceField.setText(this.owner.instanceNames[item]);
		dialog.cancel();
	}
}
