/*
 * Unchecks the yearly-instance and regenerate radios of TaskRecurrenceTypes, whatever state they
 * were in, then moves touch focus to the month-of-year radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * used to clear regenerate and yearly-instance selections
 */
final class ClearRecurrenceTwoListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	ClearRecurrenceTwoListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.yearlyInstanceRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		// Only focus moves here; the month-of-year radio's checked state is left as it was.
		owner.monthOfYearRadio.requestFocusFromTouch();
	}
}
