package com.galmeren.eas.mobile.ui.activity.calendar;

final class UniversalDayViewDateRefreshThread extends Thread {
  /**
   * UniversalDayViewDateSetListener
   */
  final UniversalDayViewDateSetListener dateSetListener;

  /**
   * UniversalDayViewDateRefreshThread
   * 
   * @param argDateSetListener
   */
  UniversalDayViewDateRefreshThread(final UniversalDayViewDateSetListener argDateSetListener) {
    super();
    dateSetListener = argDateSetListener;
  } // end constructor

  /**
   * run
   */
  @Override
  public final void run() {
    // Runs reloadForDate off the UI thread, then finishes the progress screen that the date
    // listener started with request code 9.
    UniversalDayView.reloadForDate(dateSetListener.dayView);
    dateSetListener.dayView.finishActivity(9);
  } // end run
} // end UniversalDayViewDateRefreshThread class
