package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Always buys the fixed "inapp" product. allowAccess is not called first, unlike the choice
 * dialog.
 */
final class CalendarMonthViewPurchaseListener implements DialogInterface.OnClickListener {
    final CalendarMonthView view;

    CalendarMonthViewPurchaseListener(CalendarMonthView calendarMonthView) {
        this.view = calendarMonthView;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.view.startPurchase("inapp", "inappv3_2013");
        dialogInterface.dismiss();
    }
}
