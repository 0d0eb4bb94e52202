/*
 * Dialog click handler that dismisses the dialog, finishes ComposeEmail and resets the shared
 * statics ScheduleManager.monthSet and EASSync.iMenuCounter so later screens start from their
 * defaults.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
  final ComposeEmail composeEmail;

  FinishOnClickListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    ScheduleManager.monthSet = false;
    EASSync.iMenuCounter = 1;
    composeEmail.finish();
    ScheduleManager.monthSet = false;
    if (EASSync.iMenuCounter == 3)
      EASSync.iMenuCounter = 1;
  }
}
