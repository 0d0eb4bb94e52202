package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/**
 * The first checked position wins, in the order 0, 1, 2. If none is checked, the "inapp" product
 * is bought without calling allowAccess.
 */
final class CalendarMonthViewSubscriptionChoiceListener implements DialogInterface.OnClickListener {
    final CalendarMonthView view;

    CalendarMonthViewSubscriptionChoiceListener(CalendarMonthView calendarMonthView) {
        this.view = calendarMonthView;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // Reads the checked positions from the dialog's list view; the cast assumes the listener
        // is attached to an AlertDialog with a list.
        SparseBooleanArray checkedItemPositions = ((AlertDialog) dialogInterface).getListView().getCheckedItemPositions();
        // The product type and id default to the one-time "inapp" product, which position 2 also
        // selects.
        String string = "inapp";
        String string2 = "inappv3_2013";
        if (checkedItemPositions.get(0)) {
            // Positions 0 and 1 pick the "subs" type, each with its own product id. Every checked
            // choice calls allowAccess before the purchase starts.
            CalendarMonthView.allowAccess();
            string = "subs";
            string2 = "eas_subv3_m_2013";
        } else if (checkedItemPositions.get(1)) {
            CalendarMonthView.allowAccess();
            string = "subs";
            string2 = "eas_subv3_a_2013";
        } else if (checkedItemPositions.get(2)) {
            CalendarMonthView.allowAccess();
            string = "inapp";
            string2 = "inappv3_2013";
        }
        // The dialog is dismissed after startPurchase returns, whichever product was chosen.
        this.view.startPurchase(string, string2);
        dialogInterface.dismiss();
    }
}
