package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class SearchEventResultClickListener implements View.OnClickListener {
  /**
   * SearchEventResult
   */
  final SearchEventResult searchEventResult;

  /**
   * SearchEventResultClickListener
   * 
   * @param argSearchEventResult
   */
  SearchEventResultClickListener(final SearchEventResult argSearchEventResult) {
    super();
    searchEventResult = argSearchEventResult;
  } // end constructor

  /**
   * onClick
   * 
   * @param view
   */
  @Override
  public final void onClick(final View view) {
    // The clicked view's id identifies the event to open, so result rows need distinct ids for the
    // right one to open.
    searchEventResult.openEvent(view.getId());
  } // end onClick
} // end SearchEventResultClickListener class
