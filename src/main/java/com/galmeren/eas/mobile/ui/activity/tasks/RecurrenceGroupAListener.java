/*
 * Keeps the no-end radio exclusive: a click unchecks the end-after and end-by radios of the owning
 * TaskRecurrenceTypes and focuses the no-end radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * handles radio button state
 */
final class RecurrenceGroupAListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceGroupAListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.endAfterRadio.setChecked(false);
		owner.endByRadio.setChecked(false);
		owner.noEndRadio.requestFocusFromTouch();
	}
}
