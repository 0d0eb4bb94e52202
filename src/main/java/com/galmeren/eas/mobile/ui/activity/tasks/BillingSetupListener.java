/*
 * Callback registered by BillingSetupRunnable. When `result.a()` holds, it passes the list's
 * `purchaseListener` to `billingService.a`.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

final class BillingSetupListener implements com.a.a.a.a.n {
   final BillingSetupRunnable setupRunnable;

   BillingSetupListener(BillingSetupRunnable setupRunnable) {
      this.setupRunnable = setupRunnable;
   }

   public final void a(com.a.a.a.a.p result) {
      // Once billing setup succeeded, query the owned purchases
      if(result.a()) {
         // Both fields are read from the list when the callback fires, so `billingService` must
         // already be stored there.
         this.setupRunnable.list.billingService.a(this.setupRunnable.list.purchaseListener);
      }
   }
}
