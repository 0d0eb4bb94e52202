/*
 * Implements n. When a() on its argument returns true, it passes the week view's purchaseCallbackA
 * to a() on the view's billing helper, reaching the view through the runnable's weekView.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.n;
import com.a.a.a.a.p;

final class PurchaseRestoreListener implements n
{

    PurchaseRestoreListener(WeekLicenseCheckRunnable runnable)
    {
        view = runnable;
    }

    public final void a(p purchaseinfo)
    {
        if(purchaseinfo.a())
            this.view.weekView.billingHelper.a(this.view.weekView.purchaseCallbackA);
    }

    final WeekLicenseCheckRunnable view;
}
