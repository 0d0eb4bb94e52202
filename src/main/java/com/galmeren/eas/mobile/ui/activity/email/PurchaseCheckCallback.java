package com.galmeren.eas.mobile.ui.activity.email;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

final class PurchaseCheckCallback implements m {
  final EmailExpList owner;

  PurchaseCheckCallback(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void a(p result) {
    // alwaysEnabled runs for every product. Only inappv3_2013 leads to a further billing call, and
    // the two subscriptions do nothing more.
    if(!result.b()) {
      EmailExpList.alwaysEnabled();
      if(r.a().equals("inappv3_2013")) {
        this.owner.mHelper.a(this.owner.billingSetupListener);
      } else if(r.a().equals("eas_subv3_a_2013")) {
        ;
      } else if(r.a().equals("eas_subv3_m_2013")) {
        ;
      }
    }

  }
}
