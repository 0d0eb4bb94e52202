/*
 * Receives the time picked in a TimePickerDialog, writes hour and minute into the activity's
 * endCalendar and shows the result in endHourField.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;

final class RecurrenceTypesEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesEndTimeSetListener(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        this.activity.dateFormat = new SimpleDateFormat("hh:mm aaa");
        // For java.util.Calendar, field 11 is HOUR_OF_DAY and 12 is MINUTE, so the picker's 0 to
        // 23 hour fits directly.
        this.activity.endCalendar.set(11, hour);
        this.activity.endCalendar.set(12, minute);
        // Pattern hh:mm aaa is a 12-hour clock with a marker: hour 14 and minute 5 show as 02:05
        // plus the locale's PM marker.
        this.activity.endHourField.setText(this.activity.dateFormat.format(this.activity.endCalendar.getTime()));
        this.activity.dateFormat = null;
    }
}
