/*
 * Opens a 12-hour time dialog for the end time, starting from endCalendar's hour and minute and
 * reporting the pick to endTimeListener.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

final class EndTimeClickListener implements View.OnClickListener {

	final OutOfOfficeDatePicker picker;

	EndTimeClickListener(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		this.picker.endTimeEdit.requestFocusFromTouch();
		// The false argument turns off the 24-hour view.
		new TimePickerDialog(this.picker, this.picker.endTimeListener,
				this.picker.endCalendar.get(Calendar.HOUR_OF_DAY),
				this.picker.endCalendar.get(Calendar.MINUTE), false).show();
	}
}
