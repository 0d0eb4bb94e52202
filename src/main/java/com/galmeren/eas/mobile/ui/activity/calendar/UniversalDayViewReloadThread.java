package com.galmeren.eas.mobile.ui.activity.calendar;

final class UniversalDayViewReloadThread extends Thread {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewReloadThread
   * 
   * @param argDayView
   */
  UniversalDayViewReloadThread(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  }

  /**
   * run
   */
  @Override
  public final void run() {
    // Runs reloadForDate off the UI thread, then finishes the activity started with request code 9.
    UniversalDayView.reloadForDate(dayView);
    dayView.finishActivity(9);
  } // end run
} // end UniversalDayViewReloadThread class
