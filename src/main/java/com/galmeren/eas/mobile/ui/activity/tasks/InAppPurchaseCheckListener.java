/*
 * Receives the inventory callback and sets EASSync.flgWaiting to true when the inventory returns a
 * non-null entry for any of six product ids, checked from the newest group to the oldest. Each
 * later check is skipped once the flag is true, including when it was already true on entry. It
 * then refreshes the reminder view's trial state and rechecks the license.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class InAppPurchaseCheckListener implements com.a.a.a.a.o {
   final TaskReminderView reminderView;

   InAppPurchaseCheckListener(TaskReminderView reminderView) {
      this.reminderView = reminderView;
   }

   public final void a(com.a.a.a.a.p result, com.a.a.a.a.q inventory) {
      // When result.b() is true, nothing is checked and the view is not refreshed.
      if(!result.b()) {
         // Any current or legacy purchase marks the app as licensed
         if(inventory.a("inappv3_2013") != null) {
            EASSync.flgWaiting = true;
         }

         if(!EASSync.flgWaiting) {
            if(inventory.a("eas_subv3_a_2013") != null) {
               EASSync.flgWaiting = true;
            }

            if(!EASSync.flgWaiting && inventory.a("eas_subv3_m_2013") != null) {
               EASSync.flgWaiting = true;
            }
         }

         if(!EASSync.flgWaiting) {
            if(inventory.a("lic_2012") != null) {
               EASSync.flgWaiting = true;
            }

            if(!EASSync.flgWaiting) {
               if(inventory.a("myeas_a_2012") != null) {
                  EASSync.flgWaiting = true;
               }

               if(!EASSync.flgWaiting && inventory.a("myeas_m_2012") != null) {
                  EASSync.flgWaiting = true;
               }
            }
         }

         // Runs whether or not a product was found, so a flag that stays false is reflected too;
         // nothing here ever resets it to false.
         TaskReminderView.updateTrialState(this.reminderView);
         this.reminderView.checkLicense();
      }

   }
}
