/*
 * Single-choice handler that writes the picked instance name into the yearly instance field and
 * closes the list dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * handle the instance selection
 */
final class RecurrenceTextSelectDListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceTextSelectDListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		this.owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// The item index reads instanceNames directly, so the list shown must come from that array
		// in the same order.
		this.owner.yearlyInstanceField.setText(this.owner.instanceNames[item]);
		dialog.cancel();
	}
}
