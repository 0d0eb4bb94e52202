package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class UniversalDayViewProgressHandler extends Handler {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewProgressHandler
   * 
   * @param argDayView
   */
  UniversalDayViewProgressHandler(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * handleMessage
   * 
   * @param msg
   */
  @Override
  public final void handleMessage(final Message msg) {
    // Progress messages are passed on to ProgressView's handler with the same what code, but
    // dropped while a restore is running.
    if (EASSync.flgRestoring == false) {
      ProgressView.uiHandler.sendEmptyMessage(msg.what);
    } // end if
    return;
  } // end handleMessage
} // end UniversalDayViewProgressHandler class
