/*
 * Receives the date picked in a DatePickerDialog, stores it in the activity's startCalendar and
 * shows it formatted in endDateField.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class RecurrenceTypesEndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesEndDateSetListener(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The formatter sits in the shared dateFormat field only for this call and is set back to
        // null afterwards.
        this.activity.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
        // DatePickerDialog reports monthOfYear zero-based, and it is passed on unchanged.
        this.activity.startCalendar.set(year, monthOfYear, dayOfMonth);
        this.activity.endDateField.setText(this.activity.dateFormat.format(this.activity.startCalendar.getTime()));
        this.activity.dateFormat = null;
    }
}
