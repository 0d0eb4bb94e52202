/*
 * Receives the start date picked in a DatePickerDialog, stores it in the activity's recurCalendar
 * and shows it in startTimeField as weekday abbreviation and month/day/year.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class RecurrenceTypesStartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesStartDateSetListener(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The shared dateFormat field holds this formatter only during the call and is nulled
        // afterwards, so other listeners always create their own.
        this.activity.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
        // DatePickerDialog reports monthOfYear zero-based, and it is passed on unchanged.
        this.activity.recurCalendar.set(year, monthOfYear, dayOfMonth);
        this.activity.startTimeField.setText(this.activity.dateFormat.format(this.activity.recurCalendar.getTime()));
        this.activity.dateFormat = null;
    }
}
