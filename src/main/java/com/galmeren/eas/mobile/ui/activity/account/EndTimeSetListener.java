/*
 * Applies a time chosen for the end of the out-of-office range to endCalendar and shows it in the
 * end time field.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final OutOfOfficeDatePicker picker;

	EndTimeSetListener(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onTimeSet(final TimePicker view, final int hourOfDay,
			final int minute) {
		this.picker.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		this.picker.endCalendar.set(Calendar.MINUTE, minute);
		// Seconds are zeroed so the end falls on a whole minute; for example, 17 and 30 give
		// 17:30:00 on the stored date.
		this.picker.endCalendar.set(Calendar.SECOND, 0);
		// The text is taken from endCalendar after the update, in the picker's 12-hour format.
		this.picker.endTimeEdit.setText(this.picker.timeFormat12
				.format(this.picker.endCalendar.getTime()));
	}
}
