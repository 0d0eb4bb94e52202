package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked end date. It shows the date locally and writes yyyyMMdd over the first 8
 * characters of endDate.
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
		owner.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		owner.timeFormat = new SimpleDateFormat("yyyyMMdd");
		owner.endYear = year;
		owner.endMonth = monthOfYear;
		owner.endDay = dayOfMonth;
		owner.calendar = Calendar.getInstance();
		// monthOfYear is zero-based, the same as Calendar.MONTH.
		owner.calendar.set(owner.endYear, owner.endMonth, owner.endDay);
		owner.formattedTime = owner.dateFormat.format(owner.calendar.getTime());
		owner.endDateField.setText(DateFormat.getDateFormat(owner.context).
				format(owner.calendar.getTime()));
		owner.formattedTime = null;
		// endDate must begin with an 8-character date. Unlike the start listeners, this one
		// does not call adjustEndTime.
		owner.formattedTime = owner.timeFormat.format(owner.calendar.getTime());
		// Replace the date part of the end date-time string
		owner.endDate = owner.endDate.replace(owner.endDate.substring(0, 8), owner.formattedTime);
		owner.dateFormat = null; owner.timeFormat = null; owner.calendar = null; owner.formattedTime = null;
	}
}
