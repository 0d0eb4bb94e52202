/*
 * Dialog button handler that starts the one-time "inapp" purchase of product "inappv3_2013"
 * through ComposeEmail.purchase, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class InAppDialogListener implements DialogInterface.OnClickListener
{
  final ComposeEmail composeEmail;

  InAppDialogListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    composeEmail.purchase("inapp", "inappv3_2013");
    paramDialogInterface.dismiss();
  }
}
