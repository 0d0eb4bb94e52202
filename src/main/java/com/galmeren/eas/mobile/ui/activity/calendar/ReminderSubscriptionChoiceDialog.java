/*
 * Reads which plan the user checked in a list dialog and starts the matching purchase through
 * CalendarReminderView.launchPurchase, then dismisses the dialog. It requires an AlertDialog with
 * a list, since the cast fails otherwise.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class ReminderSubscriptionChoiceDialog implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderSubscriptionChoiceDialog(CalendarReminderView view) {
        this.reminderView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SparseBooleanArray checkedItemsArray = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
        // Defaults equal the position-2 choice, so with nothing checked the one-time "inapp"
        // product is bought.
        String product_amount = "inappv3_2013";
        String product_type = "inapp";

        // Positions are tested in order 0, 1, 2 and the first checked one wins: 0 and 1 pick the
        // two "subs" products, and 2 picks "inapp".
        if (checkedItemsArray.get(0)) {
            product_amount = "eas_subv3_m_2013";
            product_type = "subs";
        } else if (checkedItemsArray.get(1)) {
            product_amount = "eas_subv3_a_2013";
            product_type = "subs";
        } else if (checkedItemsArray.get(2)) {
            product_amount = "inappv3_2013";
            product_type = "inapp";
        }

        this.reminderView.launchPurchase(product_type, product_amount);
        dialog.dismiss();
    }
}
