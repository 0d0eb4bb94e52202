/*
 * Applies a date picked for the event start. It stores the year, month and day, shows the date in
 * the device's locale format, writes yyyyMMdd over the date part of startDate, and finally calls
 * adjustEndTime.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class StartDateSetListener implements
			DatePickerDialog.OnDateSetListener {
	final CalendarEventAddEdit owner;

	StartDateSetListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		owner.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		owner.timeFormat = new SimpleDateFormat("yyyyMMdd");
		owner.startYear = year;
		owner.startMonth = monthOfYear;
		owner.startDay = dayOfMonth;
		owner.calendar = Calendar.getInstance();
		// monthOfYear is zero-based, the same as Calendar's, so it is passed through unchanged.
		owner.calendar.set(owner.startYear, owner.startMonth, owner.startDay);
		owner.formattedTime = owner.dateFormat.format(owner.calendar.getTime());
		owner.startDateField.setText(DateFormat.getDateFormat(owner.context).
				format(owner.calendar.getTime()));
		owner.formattedTime = null;
		// For monthOfYear 2 and day 5, the result ends in "0305". startDate must begin with an
		// 8-character date, or substring throws.
		owner.formattedTime = owner.timeFormat.format(owner.calendar.getTime());
		// Replace the date part of the start date-time string
		owner.startDate = owner.startDate.replace(owner.startDate.substring(0, 8), owner.formattedTime);
		// The scratch fields are shared on the activity, so they are cleared once this update is
		// done.
		owner.dateFormat = null; owner.timeFormat = null; owner.formattedTime = null; owner.calendar = null;
		// Called last, once startDate holds the new date.
		owner.adjustEndTime();
	}
}
