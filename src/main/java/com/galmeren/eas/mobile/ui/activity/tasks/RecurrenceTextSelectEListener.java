/*
 * Single-choice handler that writes the picked day type name into the yearly weekday field and
 * closes the list dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * handle the weekday type selection
 */
final class RecurrenceTextSelectEListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceTextSelectEListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		this.owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// The item index reads dayTypeNames directly, so the list shown must come from that array
		// in the same order.
		this.owner.yearlyWeekDayField.setText(this.owner.dayTypeNames[item]);
		dialog.cancel();
	}
}
