/*
 * Opens a date dialog for the end of the out-of-office range. It starts from endCalendar and
 * reports the pick to the picker's endDateListener; Calendar.MONTH is zero-based, the same base
 * the dialog takes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

import java.util.Calendar;

final class EndDateClickListener implements View.OnClickListener {

	final OutOfOfficeDatePicker picker;

	EndDateClickListener(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		// Focus moves to the end date field so it shows as the one being edited.
		this.picker.endDateEdit.requestFocusFromTouch();
		/* Triggering date picker with end date */
		DatePickerDialog datePicker = new DatePickerDialog(this.picker,
				this.picker.endDateListener,
				this.picker.endCalendar.get(Calendar.YEAR),
				this.picker.endCalendar.get(Calendar.MONTH),
				this.picker.endCalendar.get(Calendar.DATE));
		datePicker.setTitle(R.string.label_date);
		datePicker.show();
	}
}
