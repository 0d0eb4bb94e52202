/*
 * Click on the recurrence field focuses it and opens the recurrence dialog;
 * EventGroupTouchListener does the same on touch.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class EventGroupClickListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	EventGroupClickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public final void onClick(View v) {		
		owner.recurrenceField.requestFocusFromTouch();
		owner.showRecurrenceDialog();
	}
}
