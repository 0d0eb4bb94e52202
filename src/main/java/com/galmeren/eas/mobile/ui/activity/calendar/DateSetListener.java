/*
 * Handles a date picked in the dialog by storing the year, month and day on the day view and
 * building an eight-digit yyyyMMdd key. Only when that key differs from the current one does it
 * show a progress activity with request code 9 and start a DateRefreshThread. That thread reloads
 * the day and closes the activity.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

final class DateSetListener
    implements DatePickerDialog.OnDateSetListener
{

    final CalendarDayView dayView;

    DateSetListener(CalendarDayView calendardayview)
    {
        super();
        dayView = calendardayview;
    }

    public final void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        dayView.pickerYear = i;
        dayView.pickerMonth = j;
        dayView.pickerDay = k;
        // Build the date key as yyyyMMdd
        dayView.dateBuffer = String.valueOf(i);
        // DatePicker months are zero-based, so 1 is added and single digits are zero-padded; for
        // example, month index 2 and day 5 give the suffix 0305.
        if(j + 1 < 10)
            dayView.dateBuffer += "0";
        dayView.dateBuffer += String.valueOf(j + 1);
        if(k < 10)
            dayView.dateBuffer += "0";
        dayView.dateBuffer += String.valueOf(k);
        if(!dayView.dateKey.equals(dayView.dateBuffer))
        {
            dayView.dateKey = dayView.dateBuffer;
            ScheduleManager.directPushEnabled = true;
            Intent intent = new Intent(CalendarDayView.activityContext, ProgressView.class);
            intent.putExtra("PROGRESSBAR_LABEL", dayView.getString(R.string.fetching_calendar_dayview_data));
            intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
            dayView.startActivityForResult(intent, 9);
            (new DateRefreshThread(this)).start();
        }
        // dateBuffer is only a scratch buffer and is cleared after every pick.
        dayView.dateBuffer = null;
    }
}
