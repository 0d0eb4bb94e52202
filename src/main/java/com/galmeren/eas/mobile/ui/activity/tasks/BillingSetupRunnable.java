package com.galmeren.eas.mobile.ui.activity.tasks;

/**
 * Sets up TaskExpList's billing helper off the UI thread; BillingSetupListener queries the
 * inventory once setup succeeded.
 */
final class BillingSetupRunnable implements Runnable {
   final TaskExpList list;

   BillingSetupRunnable(TaskExpList list) {
      this.list = list;
   }

   public final void run() {
      com.a.a.a.a.d helper;
      try {
         helper = new com.a.a.a.a.d(this.list.context, "YOUR_BASE64_PUBLIC_KEY");
         // Stored before the callback is registered, because the callback reads billingService
         // back from the list.
         this.list.billingService = helper;
         helper.a(new BillingSetupListener(this));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
