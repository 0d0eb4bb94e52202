package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked end time. For example, 09:30 shows as "09:30 AM" and stores "093000" from index
 * 9 of endDate.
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
		owner.timeFormat = new SimpleDateFormat("hh:mm aaa");
		owner.dateFormat = new SimpleDateFormat("HHmmss");
		owner.calendar = Calendar.getInstance();
		owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		owner.calendar.set(Calendar.MINUTE, minute);
		// Seconds are fixed at 0, so the stored time always ends in "00".
		owner.calendar.set(Calendar.SECOND, 0);
		owner.formattedTime = owner.timeFormat.format(owner.calendar.getTime());
		owner.endTimeField.setText(owner.formattedTime);
		owner.formattedTime = null;
		// endDate must be at least 9 characters long. No end adjustment follows here.
		owner.formattedTime = owner.dateFormat.format(owner.calendar.getTime());
		// Replace the time part of the end date-time string
		owner.endDate = owner.endDate.substring(0, 9) + owner.formattedTime;
			
		owner.timeFormat = null; owner.dateFormat = null; owner.calendar = null; owner.formattedTime = null;
	}
}
