/*
 * Single-choice handler that writes the picked month name into the months-of-year field and closes
 * the list dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * handle the month selection
 */
final class RecurrenceTextSelectCListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceTextSelectCListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		this.owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// The item index reads monthNames directly, so the list shown must come from that array in
		// the same order.
		this.owner.monthsOfYearField.setText(this.owner.monthNames[item]);
		dialog.cancel();
	}
}
