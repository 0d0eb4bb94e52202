package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Finishes the search screen when the close broadcast arrives and clears the shared month flag.
 */
final class SearchEventCloseReceiver extends BroadcastReceiver {
  /**
   * SearchEvent
   */
  final SearchEvent searchEvent;

  /**
   * SearchEventCloseReceiver
   * 
   * @param argSearchEvent
   */
  SearchEventCloseReceiver(final SearchEvent argSearchEvent) {
    super();
    searchEvent = argSearchEvent;
  } // end constructor

  /**
   * finish
   * 
   * @param argContext
   * @param argIntent
   */
  @Override
  public final void onReceive(final Context argContext, final Intent argIntent) {
    searchEvent.finish();
    ScheduleManager.monthSet = false;
    // Only a menu counter of exactly 3 is put back to 1; any other value is left as it is.
    if (EASSync.iMenuCounter == 3) {
      EASSync.iMenuCounter = 1;
    } // end if
  } // end onReceive
} // end SearchEventCloseReceiver class
