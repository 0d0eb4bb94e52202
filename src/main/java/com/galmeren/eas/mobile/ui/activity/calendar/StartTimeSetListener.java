package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked start time. For example, 14:05 shows as "02:05 PM", and "140500" goes after
 * index 8 of startDateTime.
 */
final class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final CalendarEventAddEdit owner;

	StartTimeSetListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {	
		owner.startHour = hourOfDay;
		owner.startMinute = minute;
		owner.secondaryFormat = new SimpleDateFormat("hh:mm aaa");
		owner.primaryFormat = new SimpleDateFormat("HHmmss");
		owner.tempCalendar = Calendar.getInstance();
		owner.tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		owner.tempCalendar.set(Calendar.MINUTE, minute);
		// Seconds are forced to 0, so the stored HHmmss always ends in "00".
		owner.tempCalendar.set(Calendar.SECOND, 0);
		owner.formatted = owner.secondaryFormat.format(owner.tempCalendar.getTime());
		owner.startTimeField.setText(owner.formatted);
		owner.formatted = null;
		// startDateTime needs at least 9 characters; the time part starts at index 9.
		owner.formatted = owner.primaryFormat.format(owner.tempCalendar.getTime());
		// Replace the time part of the start date-time string
		owner.startDateTime = owner.startDateTime.replace(owner.startDateTime.substring(9), owner.formatted);
			
		owner.primaryFormat = null; owner.secondaryFormat = null; owner.tempCalendar = null; owner.formatted = null;
		// The end is re-adjusted after the start time changes.
		CalendarEventAddEdit.adjustEndDateTime(owner);
	}
}
