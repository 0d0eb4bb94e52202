package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class InAppPurchaseListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  InAppPurchaseListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Always starts the single in-app product. The dialog is dismissed only after launchPurchase
    // returns.
    this.owner.launchPurchase("inapp", "inappv3_2013");
    dialog.dismiss();
  }
}
