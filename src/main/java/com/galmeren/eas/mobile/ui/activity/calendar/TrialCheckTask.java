package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.d;
import com.a.a.a.a.n;
import com.a.a.a.a.p;

/**
 * Creates the day view's billing helper and starts its setup; a successful setup queries the
 * inventory through inventoryListener (as the week view's WeekLicenseCheckRunnable).
 */
final class TrialCheckTask implements Runnable {
    final CalendarDayView view;

    TrialCheckTask(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void run() {
        try {
            view.billingHelper = new d(view.getApplicationContext(), "YOUR_BASE64_PUBLIC_KEY");
            view.billingHelper.a(new n() {
                public final void a(p purchaseinfo) {
                    if (purchaseinfo.a())
                        view.billingHelper.a(view.inventoryListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
