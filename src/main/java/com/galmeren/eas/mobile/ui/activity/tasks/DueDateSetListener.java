/*
 * Date picker callback that stores the picked date in the activity's completed year, month and
 * day, shows it in the device's short date format, and writes it as yyyy-MM-dd over the first ten
 * characters of completedText.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DueDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit activity;

    DueDateSetListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        activity.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        activity.altDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        activity.completedYear = i;
        // The month stays zero-based, as Calendar expects it.
        activity.completedMonth = j;
        activity.completedDay = k;
        activity.calendar = Calendar.getInstance();
        activity.calendar.set(activity.completedYear, activity.completedMonth, activity.completedDay);
        activity.completedTimeField.setText(DateFormat.getDateFormat(activity.context).format(activity.calendar.getTime()));
        activity.formattedText = activity.altDateFormat.format(activity.calendar.getTime());
        // completedText needs at least ten characters. For example, "2020-01-05T00:00:00" with a
        // pick of 2021, 2, 9 (month 2 is March) becomes "2021-03-09T00:00:00". String.replace
        // changes every match of the old ten characters.
        activity.completedText = activity.completedText.replace(activity.completedText.substring(0, 10), activity.formattedText);
        // The shared scratch fields on the activity are cleared after each use.
        activity.dateFormat = null;
        activity.altDateFormat = null;
        activity.formattedText = null;
        activity.calendar = null;
    }
}
