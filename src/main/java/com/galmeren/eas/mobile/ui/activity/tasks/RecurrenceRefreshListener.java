package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the yearly weekday choice
 */
final class RecurrenceRefreshListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceRefreshListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View view) {
		// Every click opens the owner's yearly weekday choice; the view is unused.
		owner.showYearlyWeekDayDialog();
	}
}
