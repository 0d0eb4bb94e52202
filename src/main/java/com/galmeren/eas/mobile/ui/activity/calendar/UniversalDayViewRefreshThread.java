/*
 * Refreshes the day view from CalendarCache on a background thread and redraws, then closes the
 * progress screen with request code 9. It does not rebuild the event grid or clear the selection.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.util.ScheduleManager;

final class UniversalDayViewRefreshThread extends Thread {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewRefreshThread
   * 
   * @param argDayView
   */
  UniversalDayViewRefreshThread(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * run
   */
  @Override
  public final void run() {
    // Unlike the data thread, this thread sets the direct push flag at the start and does not
    // clear it.
    ScheduleManager.directPushEnabled = true;
    dayView.updateWeekKey();
    if (UniversalDayView.accountEmails == null || UniversalDayView.accountEmails.size() == 0) {
      dayView.loadAccountEmails();
    } // end if
    CalendarCache.load(UniversalDayView.appContext, dayView.weekStartKey, UniversalDayView.accountEmails);
    CalendarCache.update();
    dayView.dayGrid.postInvalidate();
    dayView.finishActivity(9);
    return;
  } // end run
} // end UniversalDayViewRefreshThread class
