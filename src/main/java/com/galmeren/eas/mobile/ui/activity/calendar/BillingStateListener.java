package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.k;

/**
 * The day view's billing state listener; keeps a reference to the day view and declares no
 * methods of its own (as the week view's BillingSetupListener3).
 */
final class BillingStateListener implements k {
    final CalendarDayView view;

    BillingStateListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }
}
