/*
 * Click handler for the all-day checkbox: while the recurrence field reads "Once", checking the
 * box hides the start and end time fields and unchecking it shows them again.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class AllDayToggleListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	AllDayToggleListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (owner.allDayCheck.isChecked()) {
			// For any other recurrence the visibility is left alone, because
			// RecurrenceChoiceListener has already hidden these fields.
			if (owner.recurrenceField.getText().toString().equals("Once")) {
				owner.startTimeField.setVisibility(View.GONE);
				owner.endTimeField.setVisibility(View.GONE);
			}
		} else {
			if (owner.recurrenceField.getText().toString().equals("Once")) {
				owner.startTimeField.setVisibility(View.VISIBLE);
				owner.endTimeField.setVisibility(View.VISIBLE);
			}
		}
		owner.allDayCheck.requestFocusFromTouch();
	}
}
