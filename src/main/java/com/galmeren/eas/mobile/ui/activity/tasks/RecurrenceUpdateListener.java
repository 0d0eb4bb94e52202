package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * updates the task with the recurrence
 */
final class RecurrenceUpdateListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceUpdateListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View view) {
		// Each click applies the current recurrence settings to the task through the owner.
		owner.updateTask();
	}
}
