/*
 * Click on the reminder field focuses it and opens the reminder choice dialog;
 * EventFieldTouchListener does the same on touch.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class EventFieldClickListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	EventFieldClickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public final void onClick(View v) {
		owner.reminderField.requestFocusFromTouch();
		owner.showReminderDialog();
	}
}
