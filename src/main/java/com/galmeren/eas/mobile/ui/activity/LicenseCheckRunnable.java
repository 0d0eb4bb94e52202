/*
 * Creates a d from grid.context and a fixed string, stores it in grid.billingService, then passes
 * it a LicenseCallback; exceptions are only printed.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.a.a.a.a.d;

final class LicenseCheckRunnable implements Runnable {
    final MenuGrid grid;

    LicenseCheckRunnable(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void run() {
        try {
            grid.billingService = new d(grid.context, "BASE64_PUBLIC_KEY_PLACEHOLDER");
            grid.billingService.a(new LicenseCallback(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
