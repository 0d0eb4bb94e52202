/*
 * Keeps the end-after radio exclusive: a click unchecks the no-end and end-by radios of the owning
 * TaskRecurrenceTypes and focuses the end-after radio.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * handles radio button state
 */
final class RecurrenceGroupBListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceGroupBListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.noEndRadio.setChecked(false);
		owner.endByRadio.setChecked(false);
		owner.endAfterRadio.requestFocusFromTouch();
	}
}
