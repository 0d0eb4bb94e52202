/*
 * Click handler that opens the owner's week days dialog, the same dialog the one-day prompt
 * reopens.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the day selection
 */
final class RecurrenceRefreshAltListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceRefreshAltListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.showWeekDaysDialog();
	}
}
