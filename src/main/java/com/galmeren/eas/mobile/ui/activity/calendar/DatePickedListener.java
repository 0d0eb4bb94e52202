/*
 * Handles a date chosen in the date picker dialog. It stores the date on the week view, opens a
 * progress screen, and hands the reload to a background loader thread.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

final class DatePickedListener
    implements android.app.DatePickerDialog.OnDateSetListener
{

    DatePickedListener(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    /**
     * The dialog delivers i as the year, j as the zero-based month and k as the day of the month.
     */
    public final void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        view.pickerYear = i;
        view.pickerMonth = j;
        view.pickerDay = k;
        view.selectedCal.set(view.pickerYear, view.pickerMonth, view.pickerDay);
        Intent intent = new Intent(view.context, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", view.getString(R.string.fetching_calendar_dayview_data));
        intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        // Request code 17 lets the loader close this progress screen with finishActivity(17) once
        // the reload is done, so the screen stays up for the whole load.
        view.startActivityForResult(intent, 17);
        (new DateSelectionLoader(this)).start();
    }

    final CalendarWeekView view;
}
