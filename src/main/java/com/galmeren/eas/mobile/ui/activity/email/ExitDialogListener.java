/*
 * Dialog button handler that leaves the compose screen: it restores the original sender,
 * unregisters the screen receiver, reports a result for compose type 4, then finishes the
 * activity.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogListener implements DialogInterface.OnClickListener
{
  final ComposeEmail composeEmail;

  ExitDialogListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The sender as first shown is put back only when both originalTo and mailBean are set.
    if ((composeEmail.originalTo != null) && (composeEmail.mailBean != null))
      composeEmail.mailBean.setFrom(composeEmail.originalTo);
    // unregisterReceiver throws when the receiver is not registered; the empty catch lets the exit
    // go on regardless.
    try
    {
      composeEmail.unregisterReceiver(composeEmail.screenReceiver);
    }
    catch (Exception localException)
    {
    }
    // Only for compose type 4 does the caller receive RESULT_OK (-1), with MAIL_SEND_ACTION set to
    // 0.
    if (composeEmail.composeType == 4)
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("MAIL_SEND_ACTION", 0);
      composeEmail.setResult(-1, localIntent);
    }
    composeEmail.finish();
  }
}
