package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewConfirmListener implements DialogInterface.OnClickListener {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewConfirmListener
   * 
   * @param argDayView
   */
  UniversalDayViewConfirmListener(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * onClick
   * 
   * @param dialog
   * @param i
   */
  @Override
  public final void onClick(final DialogInterface dialog, final int i) {
    // Only action type 0 deletes the selected event, keyed by the shared HashUtil.key; any other action
    // type does nothing on confirm.
    if (dayView.actionType == 0) {
      UniversalDayView.deleteSelectedEvent(dayView, com.galmeren.eas.util.HashUtil.key);
    } // end if
    return;
  } // end onClick
} // end UniversalDayViewConfirmListener class
