/*
 * Opens the owner's recurrence selection when a touch on the bound field ends, after focusing the
 * recurrence field.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.MotionEvent;
import android.view.View;

/**
 * opens the recurrence selection when the field is touched
 */
final class EditTouchListener implements View.OnTouchListener {

	final TaskAddEdit owner;

	EditTouchListener(TaskAddEdit taskAddEdit) {
		owner = taskAddEdit;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP acts, but returning true consumes every event, so down and move events
		// get no other handling.
		if(event.getAction()==MotionEvent.ACTION_UP){
			owner.recurrenceField.requestFocusFromTouch();
			owner.showRecurrenceSelection();
		}
		return true;
	}
}
