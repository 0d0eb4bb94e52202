/*
 * Callback handed to the billing service when setup starts in BillingSetupRunnable2. When
 * purchaseInfo.a() returns true, it passes the month view's billingObserver to billingService.a.
 * It reaches the service through setupRunnable.monthView.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class BillingSetupListener2 implements com.a.a.a.a.n
{
    BillingSetupListener2(BillingSetupRunnable2 setupRunnable)
    {
        super();
        this.setupRunnable = setupRunnable;
    }

    @Override
    public final void a(com.a.a.a.a.p purchaseInfo)
    {
    	if (purchaseInfo.a())
    	{
    		setupRunnable.monthView.billingService.a(setupRunnable.monthView.billingObserver);
    	}

    	return;
    }

    final BillingSetupRunnable2 setupRunnable;
}
