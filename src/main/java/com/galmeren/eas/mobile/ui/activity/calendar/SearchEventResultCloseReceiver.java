/*
 * Closes the search result screen when a broadcast arrives, and resets shared calendar state. The
 * month flag is cleared, and a menu counter of 3 falls back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SearchEventResultCloseReceiver extends BroadcastReceiver {
  /**
   * SearchEventResult
   */
  final SearchEventResult searchEventResult;

  /**
   * SearchEventResultCloseReceiver
   * 
   * @param argSearchEventResult
   */
  SearchEventResultCloseReceiver(final SearchEventResult argSearchEventResult) {
    super();
    searchEventResult = argSearchEventResult;
  } // end constructor

  /**
   * onReceive
   * 
   * @param argContext
   * @param argIntent
   */
  @Override
  public final void onReceive(final Context argContext, final Intent argIntent) {
    // The screen is finished first, then the static state is reset. Only the counter value 3 is
    // changed; any other value stays as it is.
    searchEventResult.finish();
    ScheduleManager.monthSet = false;
    if (EASSync.iMenuCounter == 3) {
      EASSync.iMenuCounter = 1;
    } // end if
  } // end onReceive
} // end SearchEventResultCloseReceiver class
