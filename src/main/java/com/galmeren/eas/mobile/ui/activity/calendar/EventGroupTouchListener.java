/*
 * Touch handler for the recurrence field that opens the recurrence dialog once per gesture, when
 * the finger lifts.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

final class EventGroupTouchListener implements View.OnTouchListener {
	final CalendarEventAddEdit owner;

	EventGroupTouchListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent m) {		
		if (m.getAction() == MotionEvent.ACTION_UP) {
			owner.recurrenceField.requestFocusFromTouch();
			owner.showRecurrenceDialog();
		}
		// Returning true consumes every touch event, so the view's own click handling does not
		// run.
		return true;
	}
}
