package com.galmeren.eas.mobile.ui.activity.email;

import com.a.a.a.a.n;
import com.a.a.a.a.p;

final class LicenseCallback implements n {
  final LicenseCheckRunnable parent;

  LicenseCallback(LicenseCheckRunnable runnable) {
    this.parent = runnable;
  }

  @Override
  public final void a(p result) {
    if(result.a()) {
      // Reads parent.owner.mHelper, so LicenseCheckRunnable must have assigned it before this
      // runs.
      this.parent.owner.mHelper.a(this.parent.owner.mBillingUpdateListener);
    }

  }
}
