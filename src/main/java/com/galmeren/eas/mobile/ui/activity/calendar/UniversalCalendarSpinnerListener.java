package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the calendar's selectedPosition in step with the spinner.
 */
final class UniversalCalendarSpinnerListener implements AdapterView.OnItemSelectedListener {
  /**
   * UniversalCalendar
   */
  final UniversalCalendar calendar;

  /**
   * UniversalCalendarSpinnerListener
   * 
   * @param argCalendar
   */
  UniversalCalendarSpinnerListener(final UniversalCalendar argCalendar) {
    super();
    calendar = argCalendar;
  } // end constructor

  /**
   * onItemSelected
   * 
   * @param arg0
   * @param view
   * @param argPosition
   * @param arg3
   */
  @Override
  public final void onItemSelected(final AdapterView arg0, final View view, final int argPosition, final long arg3) {
    calendar.selectedPosition = argPosition;
    return;
  } // end onItemSelected

  /**
   * onNothingSelected
   * 
   * @param arg0
   */
  @Override
  public final void onNothingSelected(final AdapterView arg0) {
    // When the selection is cleared, selectedPosition keeps its last value rather than being
    // reset.
    return;
  } // end onNothingSelected
} // end UniversalCalendarSpinnerListener class
