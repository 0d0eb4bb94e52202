/*
 * Handles a date chosen in the month view's picker. It stores the year, zero-based month and day
 * on the view and moves the view's calendar to that date. It then opens ProgressView for a result
 * with code 11 and its button disabled, and starts CalendarMonthViewDateRefreshThread, which
 * closes that progress screen when done.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

final class CalendarMonthViewDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarMonthView view;

    CalendarMonthViewDateSetListener(CalendarMonthView calendarMonthView) {
        this.view = calendarMonthView;
    }

    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        this.view.pickerYear = i;
        this.view.pickerMonth = i2;
        this.view.pickerDay = i3;
        // calendar.set with year, month and day keeps the existing calendar's time of day.
        this.view.calendar.set(this.view.pickerYear, this.view.pickerMonth, this.view.pickerDay);
        Intent intent = new Intent(this.view.activityContext, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", this.view.getString(R.string.fetching_calendar_dayview_data));
        intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        this.view.startActivityForResult(intent, 11);
        new CalendarMonthViewDateRefreshThread(this).start();
    }
}
