/*
 * Date picker callback that stores the start date, shows it in startDateField, and overwrites the
 * first ten characters of startDate with the yyyy-MM-dd form. It then notifies the activity
 * through onStartDateSet.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit activity;

    StartDateSetListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        activity.altDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        activity.startYear = i;
        activity.startMonth = j;
        activity.startDay = k;
        activity.calendar = Calendar.getInstance();
        activity.calendar.set(activity.startYear, activity.startMonth, activity.startDay);
        activity.startDateField.setText(DateFormat.getDateFormat(activity.context).format(activity.calendar.getTime()));
        activity.formattedText = activity.altDateFormat.format(activity.calendar.getTime());
        // For example, a startDate of "2024-02-01" with a pick of 2024, 0, 31 (month 0 is January)
        // becomes "2024-01-31". startDate must have ten or more characters.
        activity.startDate = activity.startDate.replace(activity.startDate.substring(0, 10), activity.formattedText);
        activity.altDateFormat = null;
        activity.formattedText = null;
        activity.calendar = null;
        // This is called last, once startDate and the start fields hold the new value and the
        // scratch fields are cleared.
        TaskAddEdit.onStartDateSet(activity);
    }
}
