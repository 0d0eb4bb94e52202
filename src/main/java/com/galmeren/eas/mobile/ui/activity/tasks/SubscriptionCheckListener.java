/*
 * When result.b() is false and r.a() returns the one-time product id, the billing helper is asked
 * to run the view's licenseListener. Any other id, including both subscription ids, leads to no
 * action.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

final class SubscriptionCheckListener implements com.a.a.a.a.m {
   final TaskReminderView reminderView;

   SubscriptionCheckListener(TaskReminderView reminderView) {
      this.reminderView = reminderView;
   }

   public final void a(com.a.a.a.a.p result) {
      if(!result.b()) {
         if(com.a.a.a.a.r.a().equals("inappv3_2013")) {
            this.reminderView.billingHelper.a(this.reminderView.licenseListener);
         } else if(!com.a.a.a.a.r.a().equals("eas_subv3_a_2013") && com.a.a.a.a.r.a().equals("eas_subv3_m_2013")) {
            return;
         }
      }

   }
}
