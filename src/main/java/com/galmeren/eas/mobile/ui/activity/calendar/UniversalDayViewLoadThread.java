package com.galmeren.eas.mobile.ui.activity.calendar;

final class UniversalDayViewLoadThread extends Thread {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewLoadThread
   * 
   * @param argDayView
   */
  UniversalDayViewLoadThread(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * run
   */
  @Override
  public final void run() {
    // Loads the day off the UI thread, then finishes the activity started with request code 9.
    dayView.loadDay();
    dayView.finishActivity(9);
    System.currentTimeMillis();
  } // end run
} // end UniversalDayViewLoadThread class
