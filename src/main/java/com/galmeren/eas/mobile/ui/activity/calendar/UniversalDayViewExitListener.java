package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class UniversalDayViewExitListener implements DialogInterface.OnClickListener {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewExitListener
   * 
   * @param argDayView
   */
  UniversalDayViewExitListener(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  }

  /**
   * onClick
   * 
   * @param argDialog
   * @param argWhichButton
   */
  @Override
  public final void onClick(final DialogInterface argDialog, final int argWhichButton) {
    // The day view closes only when a policy update is required; otherwise the click leaves the
    // screen open.
    if (PolicyHandler.policyUpdateRequired) {
      dayView.finish();
    } // end if
  } // end onClick
} // end UniversalDayViewExitListener class
