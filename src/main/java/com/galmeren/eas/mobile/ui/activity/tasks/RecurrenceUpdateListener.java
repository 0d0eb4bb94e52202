package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the yearly month choice
 */
final class RecurrenceUpdateListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceUpdateListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View view) {
		// Each click opens the owner's month choice for the yearly instance.
		owner.showYearlyInstanceMonthDialog();
	}
}
