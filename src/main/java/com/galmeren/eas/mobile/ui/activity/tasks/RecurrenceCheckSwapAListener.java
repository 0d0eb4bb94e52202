/*
 * Keeps the day-of-month radio exclusive: a click unchecks the month-instance and regenerate
 * radios of the owning TaskRecurrenceTypes and focuses the day-of-month radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * handles radio button state
 */
final class RecurrenceCheckSwapAListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceCheckSwapAListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.monthInstanceRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		owner.dayOfMonthRadio.requestFocusFromTouch();					
	}
}
