/*
 * Launches a purchase for the product matching the checked row of the dialog's list, then
 * dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class SubscriptionSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    final CalendarDayView view;

    SubscriptionSelectListener(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SparseBooleanArray sparsebooleanarray = ((AlertDialog)dialoginterface).getListView().getCheckedItemPositions();
        String s = "inapp";
        String s1 = "inappv3_2013";
        // The lowest checked row decides: row 0 gives subscription eas_subv3_m_2013, row 1 gives
        // subscription eas_subv3_a_2013, and row 2 gives in-app inappv3_2013. If nothing is
        // checked, the in-app defaults above are kept.
        if(sparsebooleanarray.get(0))
        {
            s = "subs";
            s1 = "eas_subv3_m_2013";
        } else
        if(sparsebooleanarray.get(1))
        {
            s = "subs";
            s1 = "eas_subv3_a_2013";
        } else
        if(sparsebooleanarray.get(2))
        {
            s = "inapp";
            s1 = "inappv3_2013";
        }
        view.launchPurchase(s, s1);
        dialoginterface.dismiss();
    }
}
