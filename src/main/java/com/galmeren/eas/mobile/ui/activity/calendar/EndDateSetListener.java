package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked end date. It shows the date locally and writes yyyyMMdd over the first 8
 * characters of endDateTime.
 */
final class EndDateSetListener implements
			DatePickerDialog.OnDateSetListener {
	final CalendarEventAddEdit owner;

	EndDateSetListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		owner.primaryFormat = new SimpleDateFormat("MM-dd-yyyy");
		owner.secondaryFormat = new SimpleDateFormat("yyyyMMdd");
		owner.endYear = year;
		owner.endMonth = monthOfYear;
		owner.endDay = dayOfMonth;
		owner.tempCalendar = Calendar.getInstance();
		// monthOfYear is zero-based, the same as Calendar.MONTH.
		owner.tempCalendar.set(owner.endYear, owner.endMonth, owner.endDay);
		owner.formatted = owner.primaryFormat.format(owner.tempCalendar.getTime());
		owner.endDateField.setText(DateFormat.getDateFormat(owner.context).
				format(owner.tempCalendar.getTime()));
		owner.formatted = null;
		// endDateTime must begin with an 8-character date. Unlike the start listeners, this one
		// does not call adjustEndDateTime.
		owner.formatted = owner.secondaryFormat.format(owner.tempCalendar.getTime());
		// Replace the date part of the end date-time string
		owner.endDateTime = owner.endDateTime.replace(owner.endDateTime.substring(0, 8), owner.formatted);
		owner.primaryFormat = null; owner.secondaryFormat = null; owner.tempCalendar = null; owner.formatted = null;
	}
}
