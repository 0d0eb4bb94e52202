package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewCancelListener implements DialogInterface.OnClickListener {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewCancelListener
   * 
   * @param argDayView
   */
  UniversalDayViewCancelListener(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * onClick
   * 
   * @param argDialog
   * @param i
   */
  @Override
  public final void onClick(final DialogInterface argDialog, final int i) {
    // Only cancels the dialog, which also fires any cancel listener set on it; the day view is not
    // touched.
    argDialog.cancel();
    return;
  } // end onClick
} // end UniversalDayViewCancelListener class
