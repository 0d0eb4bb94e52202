/*
 * Receives the picked recurrence start date, sets it on the owner's recurCalendar and shows it in
 * the start field as day name, then month/day/year.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

/**
 * Handles dates selection for start date.
 */
final class RecurrenceStartDatePickerListener implements DatePickerDialog.OnDateSetListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceStartDatePickerListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The formatter exists on the owner only during this call and is cleared afterwards.
		// monthOfYear is zero based, as Calendar.set expects, so 11 stands for December.
		owner.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
		owner.recurCalendar.set(year, monthOfYear, dayOfMonth);
		owner.recStartTimeField.setText(owner.dateFormat.format(owner.recurCalendar.getTime()));
		owner.dateFormat = null;
	}
}
