package com.galmeren.eas.mobile.ui.activity.calendar;

final class UniversalCalendarLoadThread extends Thread {
  /**
   * UniversalCalendar
   */
  final UniversalCalendar calendar;

  /**
   * UniversalCalendarLoadThread
   * 
   * @param argCalendar
   */
  UniversalCalendarLoadThread(final UniversalCalendar argCalendar) {
    super();
    calendar = argCalendar;
  } // end constructor

  /**
   * run
   */
  @Override
  public final void run() {
    // Loads the month off the UI thread, then sends message 0 to the handler and finishes the
    // activity started with request code 9.
    UniversalCalendar.loadEvents(calendar);
    calendar.handler.sendEmptyMessage(0);
    calendar.finishActivity(9);
  } // end run
} // end UniversalCalendarLoadThread class
