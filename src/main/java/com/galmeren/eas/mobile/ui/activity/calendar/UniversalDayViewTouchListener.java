/*
 * When the day view is touched, opens the selected event in its own screen and dismisses the
 * popup.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class UniversalDayViewTouchListener implements View.OnTouchListener {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewTouchListener
   * 
   * @param argDayView
   */
  UniversalDayViewTouchListener(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  } // end constructor

  /**
   * onTouch
   * 
   * @param v
   * @param event
   */
  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    // A null or empty id means no event is selected, so only the popup is dismissed.
    if (dayView.selectedEventId != null && !dayView.selectedEventId.equals("")) {
      Intent tria = new Intent(UniversalDayView.appContext, com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayEventView.class);
      tria.putExtra("SEARCH_SERVERID", dayView.selectedEventId);
      tria.putExtra("UNIV", true);
      tria.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
      // The extras carry the event's server id, the UNIV flag and HashUtil.key. Request code 3
      // lets the day view tell this result apart.
      dayView.startActivityForResult(tria, 3);
    } // end if
    dayView.popup.dismiss();
    // Returning false leaves the touch unconsumed, so the view's other handling still runs.
    return false;
  } // end onTouch
} // end UniversalDayViewTouchListener class
