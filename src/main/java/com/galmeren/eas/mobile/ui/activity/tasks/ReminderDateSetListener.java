/*
 * Date picker callback that saves the picked reminder date, shows it in reminderDateField in the
 * device's date format, and puts it as yyyy-MM-dd over the first ten characters of
 * reminderTimeText, leaving the time part to TimeSetListener.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ReminderDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit activity;

    ReminderDateSetListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        activity.altDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        activity.reminderYear = i;
        activity.reminderMonth = j;
        activity.reminderDay = k;
        activity.calendar = Calendar.getInstance();
        activity.calendar.set(activity.reminderYear, activity.reminderMonth, activity.reminderDay);
        activity.reminderDateField.setText(DateFormat.getDateFormat(activity.context).format(activity.calendar.getTime()));
        activity.formattedText = activity.altDateFormat.format(activity.calendar.getTime());
        // For example, "2023-04-10 09:30" with a pick of 2023, 3, 15 (month 3 is April) becomes
        // "2023-04-15 09:30". The text must have ten or more characters, and every match of the
        // old date is replaced.
        activity.reminderTimeText = activity.reminderTimeText.replace(activity.reminderTimeText.substring(0, 10), activity.formattedText);
        activity.altDateFormat = null;
        activity.formattedText = null;
        activity.calendar = null;
    }
}
