/*
 * Builds the helper from the reminder view's context and a key string, stores it on the view, and
 * starts it with a LicenseCheckCallback.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

final class LicenseCheckTask implements Runnable {
   final TaskReminderView reminderView;

   LicenseCheckTask(TaskReminderView reminderView) {
      this.reminderView = reminderView;
   }

   public final void run() {
      com.a.a.a.a.d helper;
      try {
         helper = new com.a.a.a.a.d(this.reminderView.context, "YOUR_BASE64_PUBLIC_KEY");
         // Stored before helper.a runs, so the callback can reach the helper through
         // reminderView.billingHelper.
         this.reminderView.billingHelper = helper;
         helper.a(new LicenseCheckCallback(this));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
