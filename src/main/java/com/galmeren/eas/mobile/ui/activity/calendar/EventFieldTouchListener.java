/*
 * Touch handler for the reminder field that opens the reminder dialog once per gesture, when the
 * finger lifts.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

final class EventFieldTouchListener implements View.OnTouchListener {
	final CalendarEventAddEdit owner;

	EventFieldTouchListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent m) {		
		if (m.getAction() == MotionEvent.ACTION_UP) {
			owner.reminderField.requestFocusFromTouch();
			owner.showReminderDialog();
		}
		// Returning true consumes every touch event, so the view's own click handling does not
		// run.
		return true;
	}
}
