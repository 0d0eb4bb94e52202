/*
 * On a button press, starts the purchase flow for in-app product inappv3_2013 through the owner,
 * then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class InAppRestoreListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  InAppRestoreListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.owner.launchPurchase("inapp", "inappv3_2013");
    dialog.dismiss();
  }
}
