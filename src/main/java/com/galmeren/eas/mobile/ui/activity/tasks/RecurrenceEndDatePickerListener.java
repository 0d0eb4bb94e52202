/*
 * Receives the date picked for the recurrence end, sets it on the owner's startCalendar and shows
 * it in the end date field as day name, then month/day/year.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

/**
 * Handles date selection for end date field.
 */
final class RecurrenceEndDatePickerListener implements DatePickerDialog.OnDateSetListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceEndDatePickerListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The formatter exists on the owner only during this call and is cleared afterwards.
		// Calendar.set takes the zero-based month the picker passes, so 0 stands for January.
		owner.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
		owner.startCalendar.set(year, monthOfYear, dayOfMonth);
		owner.endDateField.setText(owner.dateFormat.format(owner.startCalendar.getTime()));
		owner.dateFormat = null;
	}
}
