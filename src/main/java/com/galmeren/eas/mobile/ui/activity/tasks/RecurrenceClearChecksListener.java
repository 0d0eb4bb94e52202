/*
 * A click unchecks the every-day and regenerate radios of the owning TaskRecurrenceTypes and
 * focuses the every-weekday radio, so the weekday option stands alone.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * used to clear regenerate and daily selections
 */
final class RecurrenceClearChecksListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceClearChecksListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.everyDayRadio.setChecked(false);
		owner.regenerateRadio.setChecked(false);
		owner.everyWeekdayRadio.requestFocusFromTouch();
	}
}
