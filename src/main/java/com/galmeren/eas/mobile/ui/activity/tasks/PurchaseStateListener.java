package com.galmeren.eas.mobile.ui.activity.tasks;

/**
 * Purchase answer of TaskExpList's billing helper: after the in-app product was bought, the
 * inventory is queried again through purchaseListener.
 */
final class PurchaseStateListener implements com.a.a.a.a.m {
   final TaskExpList list;

   PurchaseStateListener(TaskExpList list) {
      this.list = list;
   }

   public final void a(com.a.a.a.a.p result) {
      if(!result.b()) {
         if(com.a.a.a.a.r.a().equals("inappv3_2013")) {
            this.list.billingService.a(this.list.purchaseListener);
         }
      }

   }
}
