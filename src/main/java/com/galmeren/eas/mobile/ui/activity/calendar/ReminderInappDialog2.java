/*
 * Purchase button of the reminder screen: it starts a purchase of type "inapp" for the fixed
 * product id through the view's launchPurchase, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class ReminderInappDialog2 implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderInappDialog2(CalendarReminderView view) {
        this.reminderView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.reminderView.launchPurchase("inapp", "inappv3_2013");
        dialog.dismiss();
    }
}
