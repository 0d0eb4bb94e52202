/*
 * Opens a 12-hour time dialog for the start time, starting from startCalendar's hour and minute,
 * with the result going to startTimeListener.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

final class StartTimeClickListener implements View.OnClickListener {

	final OutOfOfficeDatePicker picker;

	StartTimeClickListener(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		/* Triggering time picker with start time */
		this.picker.startTimeEdit.requestFocusFromTouch();
		// false turns off the 24-hour view, matching the end time dialog.
		new TimePickerDialog(this.picker, this.picker.startTimeListener,
				this.picker.startCalendar.get(Calendar.HOUR_OF_DAY),
				this.picker.startCalendar.get(Calendar.MINUTE), false).show();
	}
}
