package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

/**
 * The day view's purchase answer: a bought in-app licence hands billingStateListener to the
 * billing helper (as the week view's PurchaseStateListener2).
 */
final class PurchaseFinishedListener implements m {
    final CalendarDayView view;

    PurchaseFinishedListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void a(p purchaseinfo) {
        if (!purchaseinfo.b() && r.a().equals("inappv3_2013"))
            view.billingHelper.a(view.billingStateListener);
    }
}
