/*
 * Looks up six product IDs in order: current in-app, then the two current subscriptions, then
 * three legacy IDs. Each lookup is skipped once `flgWaiting` is already true, and the trial and
 * licence checks run afterwards.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Inventory answer of TaskExpList's billing helper: any current or legacy purchase marks the app
 * as licensed (flgWaiting); then the trial state is updated and the licence checked.
 */
final class LicenseCheckListener implements com.a.a.a.a.o {
   final TaskExpList list;

   LicenseCheckListener(TaskExpList list) {
      this.list = list;
   }

   public final void a(com.a.a.a.a.p result, com.a.a.a.a.q inventory) {
      // When `result.b()` holds, nothing is looked up and neither the trial state nor the licence
      // is checked.
      if(!result.b()) {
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

         // Example: with only "lic_2012" owned, the first three lookups return null, this one sets
         // the flag, and the last two are skipped.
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

         // This method never sets `flgWaiting` back to false, so a true value from earlier stays
         // true even if no product is found.
         TaskExpList.updateTrialStatus(this.list);
         this.list.checkLicenseStatus();
      }

   }
}
