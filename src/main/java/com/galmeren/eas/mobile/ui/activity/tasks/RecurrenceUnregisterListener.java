/*
 * Click handler that tries to unregister the owner's screen receiver and then saves the
 * recurrence.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * unregisters the receiver, then validates the recurrence
 */
final class RecurrenceUnregisterListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceUnregisterListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View arg0) {
		try { 
			// Any failure here, such as a receiver that is not registered, is swallowed, so
			// saveRecurrence still runs.
			owner.unregisterReceiver(owner.screenReceiver);	
		} catch(Exception e){}
		owner.saveRecurrence(); 
	}
}
