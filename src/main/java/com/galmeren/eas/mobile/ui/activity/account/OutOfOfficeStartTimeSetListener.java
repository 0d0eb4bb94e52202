/*
 * Writes a picked start time into picker.startCalendar and shows it in startTimeEdit through
 * timeFormat12.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.widget.TimePicker;

final class OutOfOfficeStartTimeSetListener implements
		android.app.TimePickerDialog.OnTimeSetListener {

	final OutOfOfficeDatePicker picker;

	OutOfOfficeStartTimeSetListener(
			OutOfOfficeDatePicker outofofficedatepicker) {
		picker = outofofficedatepicker;
	}

	public final void onTimeSet(TimePicker timepicker, int i, int j) {
		// Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the hour is 0 to 23, seconds
		// reset to 0, and the date is untouched.
		picker.startCalendar.set(11, i);
		picker.startCalendar.set(12, j);
		picker.startCalendar.set(13, 0);
		picker.startTimeEdit.setText(picker.timeFormat12.format(picker.startCalendar
				.getTime()));
	}
}
