/*
 * Runnable that dismisses the week view's event popup if one is set.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class DismissDialogTask2 implements Runnable {
  final CalendarWeekView weekView;
  
    DismissDialogTask2(CalendarWeekView calendarWeekView) {
    	weekView =  calendarWeekView;
    }

    @Override
    public final void run() {
      // An IllegalArgumentException from dismiss is printed and swallowed, so run never throws it.
      try {
          if( weekView.eventPopup != null ) weekView.eventPopup.dismiss();
      }
      catch( IllegalArgumentException ex ) {
          ex.printStackTrace();
      }
    }

}
