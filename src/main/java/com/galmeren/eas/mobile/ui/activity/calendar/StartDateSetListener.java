package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked start date. It shows the date in the locale's date format and writes yyyyMMdd
 * over the first 8 characters of startDateTime.
 */
final class StartDateSetListener implements
			DatePickerDialog.OnDateSetListener {
	final CalendarEventAddEdit owner;

	StartDateSetListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		owner.primaryFormat = new SimpleDateFormat("MM-dd-yyyy");
		owner.secondaryFormat = new SimpleDateFormat("yyyyMMdd");
		owner.startYear = year;
		owner.startMonth = monthOfYear;
		owner.startDay = dayOfMonth;
		owner.tempCalendar = Calendar.getInstance();
		// monthOfYear is zero-based like Calendar.MONTH, so it passes through unchanged.
		owner.tempCalendar.set(owner.startYear, owner.startMonth, owner.startDay);
		owner.formatted = owner.primaryFormat.format(owner.tempCalendar.getTime());
		owner.startDateField.setText(DateFormat.getDateFormat(owner.context).
				format(owner.tempCalendar.getTime()));
		owner.formatted = null;
		// startDateTime must begin with an 8-character yyyyMMdd part.
		owner.formatted = owner.secondaryFormat.format(owner.tempCalendar.getTime());
		// Replace the date part of the start date-time string
		owner.startDateTime = owner.startDateTime.replace(owner.startDateTime.substring(0, 8), owner.formatted);
		owner.primaryFormat = null; owner.secondaryFormat = null; owner.formatted = null; owner.tempCalendar = null;
		// The end date-time is adjusted after every start change.
		CalendarEventAddEdit.adjustEndDateTime(owner);
	}
}
