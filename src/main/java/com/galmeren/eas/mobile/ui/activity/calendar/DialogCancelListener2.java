/*
 * When its dialog is cancelled, clears the week view's action-in-progress state through a static
 * helper on the view.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class DialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener2(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        CalendarWeekView.clearActionInProgress(view);
    }

    final CalendarWeekView view;
}
