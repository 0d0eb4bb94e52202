package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * shows the yearly instance choice
 */
final class RecurrenceResetListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceResetListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	/**
	 * Any click on the bound view opens the owner's yearly instance choice.
	 */
	@Override
	public final void onClick(View arg0) {
		owner.showYearlyInstanceDialog();
	}
}
