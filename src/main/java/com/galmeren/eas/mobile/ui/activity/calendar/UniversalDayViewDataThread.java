/*
 * Reloads the day view's data on a background thread, then redraws the grid and closes the
 * progress screen started with request code 9.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.util.ScheduleManager;

final class UniversalDayViewDataThread extends Thread {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewDataThread
   * 
   * @param argDayView
   */
  UniversalDayViewDataThread(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * run
   */
  @Override
  public final void run() {
    // The week key must be set first, because CalendarCache.load reads weekStartKey.
    dayView.updateWeekKey();
    if (UniversalDayView.accountEmails == null || UniversalDayView.accountEmails.size() == 0) {
      dayView.loadAccountEmails();
    } // end if
    CalendarCache.load(UniversalDayView.appContext, dayView.weekStartKey, UniversalDayView.accountEmails);
    CalendarCache.update();
    dayView.buildEventGrid();
    dayView.rowBounds = null;
    dayView.hourCells = null;
    dayView.rowBounds = new String[24][2];
    dayView.hourCells = new String[24];
    // An empty id makes the touch listener open no event until a new one is picked.
    dayView.selectedEventId = "";
    // postInvalidate is used because this runs off the UI thread.
    dayView.dayGrid.postInvalidate();
    ScheduleManager.directPushEnabled = false;
    dayView.finishActivity(9);
  } // end run
} // end UniversalDayViewDataThread class
