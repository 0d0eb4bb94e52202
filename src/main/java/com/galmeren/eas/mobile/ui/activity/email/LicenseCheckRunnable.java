package com.galmeren.eas.mobile.ui.activity.email;

import com.a.a.a.a.d;

final class LicenseCheckRunnable implements Runnable {
  final EmailExpList owner;

  LicenseCheckRunnable(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void run() {
    // Any exception here is only logged. owner.mHelper stays unset if the constructor throws.
    try {
      this.owner.mHelper = new d(this.owner.context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
      this.owner.mHelper.a(new LicenseCallback(this));
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
