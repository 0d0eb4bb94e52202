/*
 * On a click, hands over to `TaskRecurrenceTypes.showMonthlyWeekDayDialog`; it keeps no state
 * beyond the screen it was built for.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the monthly weekday choice
 */
final class RecurrenceToggleTwoListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceToggleTwoListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.showMonthlyWeekDayDialog();
	}
}
