/*
 * Confirms the date/time screen. It copies the picker values into the settings activity and builds
 * a GregorianCalendar from them. It then returns DATE_DISPLAY, a short date in the user's format,
 * and DATE_STORE, a compact timestamp, with RESULT_OK before finishing.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class CalendarEventDateTimeOkListener implements View.OnClickListener {
    final DatePicker datePicker;
    final CalendarEventDateTimeSettings settings;
    final TimePicker timePicker;

    CalendarEventDateTimeOkListener(CalendarEventDateTimeSettings calendarEventDateTimeSettings, DatePicker datePicker2, TimePicker timePicker2) {
        this.settings = calendarEventDateTimeSettings;
        this.datePicker = datePicker2;
        this.timePicker = timePicker2;
    }

    public final void onClick(View view) {
        try {
            // A receiver that is not registered throws here; the empty catch lets confirming
            // continue.
            this.settings.unregisterReceiver(this.settings.wipeReceiver);
        } catch (Exception e) {
        }
        // DATE_STORE follows this pattern. Its seconds are always 00 because the calendar is built
        // without them.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        new SimpleDateFormat("MM-dd-yyyy hh:mm aaa ");
        this.settings.year = this.datePicker.getYear();
        // getMonth is zero-based, the same base as GregorianCalendar's month argument, so no
        // adjustment is needed.
        this.settings.month = this.datePicker.getMonth();
        this.settings.day = this.datePicker.getDayOfMonth();
        this.settings.hour = this.timePicker.getCurrentHour();
        this.settings.minute = this.timePicker.getCurrentMinute();
        Intent intent = new Intent();
        Calendar instance = new GregorianCalendar(this.settings.year, this.settings.month, this.settings.day, this.settings.hour, this.settings.minute);
        String format = simpleDateFormat.format(instance.getTime());
        // The display text has no time part, and it is also kept in settings.emptyText.
        this.settings.emptyText = DateFormat.getDateFormat(this.settings).format(instance.getTime());
        Log.i("Date" + this.settings.emptyText, "server date" + format);
        intent.putExtra("DATE_DISPLAY", this.settings.emptyText);
        intent.putExtra("DATE_STORE", format);
        this.settings.setResult(-1, intent);
        this.settings.finish();
    }
}
