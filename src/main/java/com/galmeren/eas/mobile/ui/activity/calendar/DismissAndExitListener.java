/*
 * Dismisses the dialog and finishes the day view. It also resets shared navigation state by
 * clearing ScheduleManager.monthSet and EASSync.flgMenuShown and setting EASSync.iMenuCounter to
 * 1.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class DismissAndExitListener
  implements DialogInterface.OnClickListener
{
  final CalendarDayView view;

  DismissAndExitListener(CalendarDayView paramCalendarDayView)
  {
    this.view = paramCalendarDayView;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    ScheduleManager.monthSet = false;
    EASSync.iMenuCounter = 1;
    this.view.finish();
    ScheduleManager.monthSet = false;
    EASSync.flgMenuShown = false;
    if (EASSync.iMenuCounter == 3)
      EASSync.iMenuCounter = 1;
  }
}
