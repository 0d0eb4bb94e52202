/*
 * Cancels its dialog on any button, whatever index is passed. It also holds the day-event view
 * that created it.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener(CalendarDayEventView calendardayeventview)
    {
        dialogOwner = calendardayeventview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }

    final CalendarDayEventView dialogOwner;
}
