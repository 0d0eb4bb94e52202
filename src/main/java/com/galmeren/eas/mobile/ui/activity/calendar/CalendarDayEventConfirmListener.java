package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class CalendarDayEventConfirmListener implements DialogInterface.OnClickListener {
  /**
   * CalendarDayEventView
   */
  final CalendarDayEventView dayEventView;

  /**
   * CalendarDayEventConfirmListener
   * 
   * @param argDayEventView
   */
  CalendarDayEventConfirmListener(final CalendarDayEventView argDayEventView) {
    super();
    dayEventView = argDayEventView;
  } // end constructor

  /**
   * onClick
   * 
   * @param argDialog
   * @param argWhichButton
   */
  @Override
  public final void onClick(final DialogInterface argDialog, final int argWhichButton) {
    // Action type 0 performs the action, reports RESULT_OK (-1) to the caller and closes; any
    // other type only sets a reminder and keeps the screen open.
    if (dayEventView.actionType == 0) {
      dayEventView.performAction();
      dayEventView.setResult(-1);
      dayEventView.finish();
    } else {
      dayEventView.setReminder();
    } // end if
  } // end onClick
} // end CalendarDayEventConfirmListener class
