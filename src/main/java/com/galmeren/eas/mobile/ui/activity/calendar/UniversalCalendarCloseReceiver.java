package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Finishes the calendar screen when the close broadcast arrives and clears
 * ScheduleManager.monthSet.
 */
final class UniversalCalendarCloseReceiver extends BroadcastReceiver {
  /**
   * UniversalCalendar
   */
  final UniversalCalendar calendar;

  /**
   * UniversalCalendarCloseReceiver
   * 
   * @param argCalendar
   */
  UniversalCalendarCloseReceiver(final UniversalCalendar argCalendar) {
    super();
    calendar = argCalendar;
  } // end constructor

  /**
   * onReceive
   * 
   * @param context
   * @param intent
   */
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    calendar.finish();
    ScheduleManager.monthSet = false;
    // Only a counter of exactly 3 goes back to 1; other values are untouched.
    if (EASSync.iMenuCounter == 3) {
      EASSync.iMenuCounter = 1;
    } // end if
  } // end onReceive
} // end UniversalCalendarCloseReceiver class
