/*
 * Second step of the license check: once the helper built in LicenseCheckTask calls back, the
 * reminder view's purchaseListener is handed to the helper's a method.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

final class LicenseCheckCallback implements com.a.a.a.a.n {
   final LicenseCheckTask licenseCheckTask;

   LicenseCheckCallback(LicenseCheckTask licenseCheckTask) {
      this.licenseCheckTask = licenseCheckTask;
   }

   public final void a(com.a.a.a.a.p result) {
      // Once billing setup succeeded, query the owned purchases
      if(result.a()) {
         // billingHelper is read through the task, so LicenseCheckTask.run must have stored it
         // before calling helper.a.
         this.licenseCheckTask.reminderView.billingHelper.a(this.licenseCheckTask.reminderView.purchaseListener);
      }

   }
}
