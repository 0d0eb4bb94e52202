/*
 * Keeps the month-instance radio exclusive: a click unchecks the day-of-month and regenerate
 * radios of the owning TaskRecurrenceTypes and focuses the month-instance radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * handles radio button state
 */
final class RecurrenceCheckSwapBListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceCheckSwapBListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.dayOfMonthRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		owner.monthInstanceRadio.requestFocusFromTouch();
	}
}
