/*
 * On a click, hands over to `TaskRecurrenceTypes.showMonthlyInstanceDialog`; it keeps no state
 * beyond the screen it was built for.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the monthly instance choice
 */
final class RecurrenceToggleListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceToggleListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.showMonthlyInstanceDialog();
	}
}
