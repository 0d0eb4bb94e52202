/*
 * Keeps the end-by radio exclusive: a click unchecks the no-end and end-after radios of the owning
 * TaskRecurrenceTypes and focuses the end-by radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * handles radio button state
 */
final class RecurrenceGroupCListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceGroupCListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.noEndRadio.setChecked(false);
		owner.endAfterRadio.setChecked(false);
		owner.endByRadio.requestFocusFromTouch();					
	}
}
