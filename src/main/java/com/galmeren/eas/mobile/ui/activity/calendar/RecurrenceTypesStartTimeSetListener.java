/*
 * Receives the start time picked in a TimePickerDialog, writes it into the activity's
 * recurCalendar and shows it in startHourField.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;

final class RecurrenceTypesStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesStartTimeSetListener(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        this.activity.dateFormat = new SimpleDateFormat("hh:mm aaa");
        // For java.util.Calendar, field 11 is HOUR_OF_DAY and 12 is MINUTE; only those two fields
        // change, so the stored date stays.
        this.activity.recurCalendar.set(11, hour);
        this.activity.recurCalendar.set(12, minute);
        // With hh:mm aaa, hour 9 and minute 30 show as 09:30 plus the locale's AM marker.
        this.activity.startHourField.setText(this.activity.dateFormat.format(this.activity.recurCalendar.getTime()));
        this.activity.dateFormat = null;
    }
}
