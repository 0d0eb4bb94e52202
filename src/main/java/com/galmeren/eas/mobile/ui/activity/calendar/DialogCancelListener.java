/*
 * When the dialog is cancelled (back key or outside touch), calls
 * CalendarMonthView.resetGestureBusy on the stored month view.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{
    DialogCancelListener(CalendarMonthView cmv)
    {
        super();
    	monthView = cmv;
    	return;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
    	CalendarMonthView.resetGestureBusy(monthView);
    	return;
    }

    final CalendarMonthView monthView;
}
