package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Dialog button handler that puts focus back on the event name field, whichever button was
 * pressed.
 */
final class SearchEventFocusListener implements DialogInterface.OnClickListener {
  /**
   * SearchEvent
   */
  final SearchEvent searchEvent;

  /**
   * SearchEventFocusListener
   * 
   * @param argSearchEvent
   */
  SearchEventFocusListener(final SearchEvent argSearchEvent) {
    super();
    searchEvent = argSearchEvent;
  } // end constructor

  /**
   * onClick
   * 
   * @param argDialog
   * @param argWhichButton
   */
  @Override
  public final void onClick(final DialogInterface argDialog, final int argWhichButton) {
    searchEvent.eventNameField.requestFocus();
  } // end onClick
} // end SearchEventFocusListener class
