/*
 * Time picker callback that stores the reminder hour and minute and shows the time as "hh:mm aaa"
 * in reminderTimeField. It then writes the 24-hour HH:mm form into characters 11 to 15 of
 * reminderTimeText.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TaskAddEdit activity;

    TimeSetListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onTimeSet(TimePicker timepicker, int i, int j) {
        activity.reminderHour = i;
        activity.reminderMinute = j;
        activity.displayTimeFormat = new SimpleDateFormat("hh:mm aaa");
        activity.timeFormat24 = new SimpleDateFormat("HH:mm");
        activity.calendar = Calendar.getInstance();
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, and the date stays
        // today's.
        activity.calendar.set(11, i);
        activity.calendar.set(12, j);
        activity.calendar.set(13, 0);
        activity.formattedText = activity.displayTimeFormat.format(activity.calendar.getTime());
        activity.reminderTimeField.setText(activity.formattedText);
        activity.formattedText = null;
        activity.formattedText = activity.timeFormat24.format(activity.calendar.getTime());
        // reminderTimeText needs 16 or more characters. For example, "2023-04-15 09:30" with 14:05
        // shows "02:05 PM" in an English locale and becomes "2023-04-15 14:05". Every match of the
        // old time text is replaced.
        activity.reminderTimeText = activity.reminderTimeText.replace(activity.reminderTimeText.substring(11, 16), activity.formattedText);
        activity.timeFormat24 = null;
        activity.displayTimeFormat = null;
        activity.calendar = null;
        activity.formattedText = null;
    }
}
