/*
 * Stores a date picked for the out-of-office end in picker.endCalendar and shows it in endDateEdit
 * in the device's date format.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.text.format.DateFormat;
import android.widget.DatePicker;

final class OutOfOfficeEndDateSetListener implements
		android.app.DatePickerDialog.OnDateSetListener {

	final OutOfOfficeDatePicker picker;

	OutOfOfficeEndDateSetListener(OutOfOfficeDatePicker outofofficedatepicker) {
		picker = outofofficedatepicker;
	}

	public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
		// Fields 1, 2 and 5 are Calendar YEAR, MONTH and DAY_OF_MONTH; the dialog's month is
		// zero-based like Calendar's, and the time of day is kept.
		picker.endCalendar.set(1, i);
		picker.endCalendar.set(2, j);
		picker.endCalendar.set(5, k);
		picker.endDateEdit.setText(DateFormat.getDateFormat(picker).format(
				picker.endCalendar.getTime()));
	}
}
