/*
 * Stores a date picked for the out-of-office start in picker.startCalendar and shows it in
 * startDateEdit in the device's date format.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.text.format.DateFormat;
import android.widget.DatePicker;

final class OutOfOfficeStartDateSetListener implements
		android.app.DatePickerDialog.OnDateSetListener {

	final OutOfOfficeDatePicker picker;

	OutOfOfficeStartDateSetListener(
			OutOfOfficeDatePicker outofofficedatepicker) {
		picker = outofofficedatepicker;
	}

	public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
		// Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so only the date part changes; the
		// hour and minute set by the time listener stay as they are.
		picker.startCalendar.set(1, i);
		picker.startCalendar.set(2, j);
		picker.startCalendar.set(5, k);
		picker.startDateEdit.setText(DateFormat.getDateFormat(picker).format(
				picker.startCalendar.getTime()));
	}
}
