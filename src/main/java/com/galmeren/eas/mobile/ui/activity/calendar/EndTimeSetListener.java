package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked end time. For example, 09:30 shows as "09:30 AM" and stores "093000" from index
 * 9 of endDateTime.
 */
final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final CalendarEventAddEdit owner;

	EndTimeSetListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		owner.endHour = hourOfDay;
		owner.endMinute = minute;
		owner.secondaryFormat = new SimpleDateFormat("hh:mm aaa");
		owner.primaryFormat = new SimpleDateFormat("HHmmss");
		owner.tempCalendar = Calendar.getInstance();
		owner.tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		owner.tempCalendar.set(Calendar.MINUTE, minute);
		// Seconds are fixed at 0, so the stored time always ends in "00".
		owner.tempCalendar.set(Calendar.SECOND, 0);
		owner.formatted = owner.secondaryFormat.format(owner.tempCalendar.getTime());
		owner.endTimeField.setText(owner.formatted);
		owner.formatted = null;
		// endDateTime must be at least 9 characters long. No end adjustment follows here.
		owner.formatted = owner.primaryFormat.format(owner.tempCalendar.getTime());
		// Replace the time part of the end date-time string
		owner.endDateTime = owner.endDateTime.replace(owner.endDateTime.substring(9), owner.formatted);
			
		owner.secondaryFormat = null; owner.primaryFormat = null; owner.tempCalendar = null; owner.formatted = null;
	}
}
