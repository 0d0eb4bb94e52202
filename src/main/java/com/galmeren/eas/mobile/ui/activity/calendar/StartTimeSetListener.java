/*
 * Applies a time picked for the event start. It shows the time as 12-hour text with AM/PM,
 * rewrites the time part of startDate as HHmmss, then calls adjustEndTime.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final CalendarEventAddEdit owner;

	StartTimeSetListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {	
		owner.startHour = hourOfDay;
		owner.startMinute = minute;
		owner.timeFormat = new SimpleDateFormat("hh:mm aaa");
		owner.dateFormat = new SimpleDateFormat("HHmmss");
		owner.calendar = Calendar.getInstance();
		owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		owner.calendar.set(Calendar.MINUTE, minute);
		// Seconds are forced to 0, so a pick of 14:05 shows "02:05 PM" and is stored as "140500".
		owner.calendar.set(Calendar.SECOND, 0);
		owner.formattedTime = owner.timeFormat.format(owner.calendar.getTime());
		owner.startTimeField.setText(owner.formattedTime);
		owner.formattedTime = null;
		// The first 9 characters of startDate (the date plus the character at index 8) are kept,
		// so startDate must be at least 9 characters long.
		owner.formattedTime = owner.dateFormat.format(owner.calendar.getTime());
		// Replace the time part of the start date-time string
		owner.startDate = owner.startDate.substring(0, 9) + owner.formattedTime;
			
		owner.dateFormat = null; owner.timeFormat = null; owner.calendar = null; owner.formattedTime = null;
		// Called last, once startDate holds the new time.
		owner.adjustEndTime();
	}
}
