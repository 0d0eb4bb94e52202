package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * full refresh
 */
final class RecurrenceRefreshListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceRefreshListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View view) {
		// Every click goes to the owner's full screen swap; the view is unused.
		owner.fullScreenswap();
	}
}
