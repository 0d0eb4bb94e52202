/*
 * Turns a date picked in the day view into a year-month-day key. Only when that key differs from
 * the current one does it show a progress screen under request code 9 and reload the day on a
 * background thread, which closes that screen when done.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

final class UniversalDayViewDateSetListener implements DatePickerDialog.OnDateSetListener {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewDateSetListener
   * 
   * @param argDayView
   */
  UniversalDayViewDateSetListener(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * onDateSet
   * 
   * @param view
   * @param year
   * @param monthOfYear
   * @param dayOfMonth
   */
  @Override
  public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
    dayView.pickerYear = year;
    dayView.pickerMonth = monthOfYear;
    dayView.pickerDay = dayOfMonth;
    dayView.dateBuffer = String.valueOf(dayView.pickerYear);
    // Picker months are zero-based, so 1 is added and single digits are padded: monthOfYear 2 and
    // dayOfMonth 5 append "03" and "05" after the year digits.
    if (dayView.pickerMonth + 1 < 10) {
      dayView.dateBuffer += "0";
    } // end if
    dayView.dateBuffer += String.valueOf(dayView.pickerMonth + 1);
    if (dayView.pickerDay < 10) {
      dayView.dateBuffer += "0";
    } // end if
    dayView.dateBuffer += String.valueOf(dayView.pickerDay);
    // Picking the same date again skips both the reload and the progress screen.
    if (!dayView.dateKey.equals(dayView.dateBuffer)) {
      dayView.dateKey = dayView.dateBuffer;
      ScheduleManager.directPushEnabled = true;
      Intent progress = new Intent(UniversalDayView.appContext, ProgressView.class);
      progress.putExtra("PROGRESSBAR_LABEL", dayView.getString(R.string.fetching_calendar_dayview_data));
      progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
      // The thread is started after the progress screen opens, and its finishActivity(9) closes
      // that screen.
      dayView.startActivityForResult(progress, 9);
      Thread dataThread = new UniversalDayViewDateRefreshThread(this);
      dataThread.start();
    } // end if
    // dateBuffer only holds the key while it is built, and it is cleared on both paths.
    dayView.dateBuffer = null;
    return;
  } // end onDateSet
} // end UniversalDayViewDateSetListener class
