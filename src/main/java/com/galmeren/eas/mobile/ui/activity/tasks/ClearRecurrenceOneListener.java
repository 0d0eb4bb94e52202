/*
 * Unchecks the every-weekday and regenerate radios of TaskRecurrenceTypes, whatever state they
 * were in, then moves touch focus to the every-day radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * used to clear regenerate and every-weekday selections
 */
final class ClearRecurrenceOneListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	ClearRecurrenceOneListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.everyWeekdayRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		// Only focus moves here; the every-day radio's checked state is left as it was.
		owner.everyDayRadio.requestFocusFromTouch();
	}
}
