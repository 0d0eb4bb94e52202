/*
 * Opens a date dialog for the start of the out-of-office range. It starts from startCalendar and
 * reports the pick to startDateListener; Calendar.MONTH is zero-based, as the dialog expects.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

import java.util.Calendar;

final class StartDateClickListener implements View.OnClickListener {

	final OutOfOfficeDatePicker picker;

	StartDateClickListener(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		/* Triggering date picker with start date */
		this.picker.startDateEdit.requestFocusFromTouch();
		DatePickerDialog datePicker = new DatePickerDialog(this.picker,
				this.picker.startDateListener,
				this.picker.startCalendar.get(Calendar.YEAR),
				this.picker.startCalendar.get(Calendar.MONTH),
				this.picker.startCalendar.get(Calendar.DATE));
		// The title comes from label_date, the same as the end date dialog.
		datePicker.setTitle(R.string.label_date);
		datePicker.show();
	}
}
