/*
 * Dialog button listener that starts a purchase of a fixed product id through the week view, then
 * dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class PurchaseDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    PurchaseDialogClickListener(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Starts the purchase before dismissing, so the dialog closes only after this call
        // returns.
        view.startPurchase("inapp", "inappv3_2013");
        dialoginterface.dismiss();
    }

    final CalendarWeekView view;
}
