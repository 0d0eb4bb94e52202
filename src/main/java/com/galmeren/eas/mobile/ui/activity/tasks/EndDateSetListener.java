/*
 * Date picker callback that records the picked date as the due year, month and day, shows it in
 * dueDateField in the device's date format, and rewrites the leading yyyy-MM-dd part of dueDate.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit activity;

    EndDateSetListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        activity.altDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        activity.dueYear = i;
        activity.dueMonth = j;
        activity.dueDay = k;
        activity.calendar = Calendar.getInstance();
        activity.calendar.set(activity.dueYear, activity.dueMonth, activity.dueDay);
        activity.dueDateField.setText(DateFormat.getDateFormat(activity.context).format(activity.calendar.getTime()));
        activity.formattedText = activity.altDateFormat.format(activity.calendar.getTime());
        // Because String.replace changes every match of the first ten characters, a dueDate of
        // "2022-07-01T08:00" and a pick of 2022, 11, 24 gives "2022-12-24T08:00".
        activity.dueDate = activity.dueDate.replace(activity.dueDate.substring(0, 10), activity.formattedText);
        // The scratch fields are cleared once dueDate holds the new value.
        activity.altDateFormat = null;
        activity.formattedText = null;
        activity.calendar = null;
    }
}
