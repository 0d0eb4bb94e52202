/*
 * On a click, hands over to `TaskRecurrenceTypes.showMonthsOfYearDialog`; it keeps no state beyond
 * the screen it was built for.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the month of year choice
 */
final class RecurrenceToggleThreeListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceToggleThreeListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.showMonthsOfYearDialog();
	}
}
