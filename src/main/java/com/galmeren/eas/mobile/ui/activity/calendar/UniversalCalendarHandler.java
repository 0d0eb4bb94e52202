package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Built with no looper argument, so it runs on the thread that created it; the load thread's
 * message 0 arrives here.
 */
final class UniversalCalendarHandler extends Handler {
  /**
   * UniversalCalendar
   */
  final UniversalCalendar calendar;

  /**
   * UniversalCalendarHandler
   * 
   * @param argCalendar
   */
  UniversalCalendarHandler(final UniversalCalendar argCalendar) {
    super();
    calendar = argCalendar;
  } // end constructor

  /**
   * handleMessage
   * 
   * @param msg
   */
  @Override
  public final void handleMessage(final Message msg) {
    Message logMessage = new Message();
    Bundle logData = new Bundle();
    try {
      int what = msg.what;
    } catch (Exception e) {
      e.printStackTrace();
    } // end try/catch
  } // end handleMessage
} // end UniversalCalendarHandler class
