/*
 * Receives the inventory query result. When result.b() is false, it sets EASSync.flgWaiting if
 * inventory.a returns non-null for any of six product ids. Whether or not one was found, it then
 * asks the owner to refresh its trial state and check the purchase status again.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class InventoryCallback implements o {
  final EmailExpList owner;

  InventoryCallback(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void a(p result, q inventory) {
    // When b() is true nothing happens at all: flgWaiting keeps its old value and the owner is not
    // refreshed.
    if(!result.b()) {
      // Any current or legacy product marks the app as licensed
      if(inventory.a("inappv3_2013") != null) {
        EASSync.flgWaiting = true;
      }

      // Each later lookup is skipped once flgWaiting is true, including when it was already true
      // before this callback. Here the flag is only set, never cleared.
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

      EmailExpList.refreshTrialState(this.owner);
      this.owner.checkPurchaseStatus();
    }

  }
}
