package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * sets up the recurrence screen data
 */
final class RecurrenceResetListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceResetListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	/**
	 * Any click on the bound view reruns the owner's screen data setup.
	 */
	@Override
	public final void onClick(View arg0) {
		owner.setScreenData();
	}
}
