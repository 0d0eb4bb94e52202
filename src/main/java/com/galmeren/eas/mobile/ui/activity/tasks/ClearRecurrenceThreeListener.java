/*
 * Unchecks the month-of-year and regenerate radios of TaskRecurrenceTypes, whatever state they
 * were in, then moves touch focus to the yearly-instance radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * used to clear regenerate and month-of-year selections
 */
final class ClearRecurrenceThreeListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	ClearRecurrenceThreeListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.monthOfYearRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		// Only focus moves here; the yearly-instance radio's checked state is left as it was.
		owner.yearlyInstanceRadio.requestFocusFromTouch();
	}
}
