package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class UniversalDayViewCloseReceiver extends BroadcastReceiver {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewCloseReceiver
   * 
   * @param argDayView
   */
  UniversalDayViewCloseReceiver(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * onReceive
   * 
   * @param argContext
   * @param argIntent
   */
  @Override
  public final void onReceive(final Context argContext, final Intent argIntent) {
    // Finishes the day view when the close broadcast arrives and clears the shared month flag.
    dayView.finish();
    ScheduleManager.monthSet = false;
    // Only a counter of exactly 3 is reset to 1; other values are untouched.
    if (EASSync.iMenuCounter == 3) {
      EASSync.iMenuCounter = 1;
    } // end if
  } // end onReceive
} // end UniversalDayViewCloseReceiver class
