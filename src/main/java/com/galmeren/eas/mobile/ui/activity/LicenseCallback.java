package com.galmeren.eas.mobile.ui.activity;

import com.a.a.a.a.n;
import com.a.a.a.a.p;

final class LicenseCallback implements n {
    final LicenseCheckRunnable outer;

    LicenseCallback(LicenseCheckRunnable outer) {
        this.outer = outer;
    }

    @Override
    public final void a(p purchaseInfo) {
        // Only when a() returns true is grid.billingCallback passed to the helper.
        if (purchaseInfo.a()) {
            outer.grid.billingService.a(outer.grid.billingCallback);
        }
    }
}
