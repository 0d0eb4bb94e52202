/*
 * Starts the purchase flow for the in-app product inappv3_2013 when the dialog button is pressed,
 * then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class PurchaseInappClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final CalendarDayView view;

    PurchaseInappClickListener(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        view.launchPurchase("inapp", "inappv3_2013");
        dialoginterface.dismiss();
    }
}
