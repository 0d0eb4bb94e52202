/*
 * Buy button that behaves like ReminderInappDialog2: launchPurchase runs with type "inapp" and the
 * same product id, then the dialog is dismissed.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class ReminderInappPurchaseDialog implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderInappPurchaseDialog(CalendarReminderView view) {
        this.reminderView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.reminderView.launchPurchase("inapp", "inappv3_2013");
        dialog.dismiss();
    }
}
