/*
 * Broadcast receiver that closes ComposeEmail on any intent it receives, whatever its action, then
 * clears ScheduleManager.monthSet and moves EASSync.iMenuCounter from 3 back to 1; any other
 * counter value is kept.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class FinishReceiver extends BroadcastReceiver
{
  final ComposeEmail composeEmail;

  FinishReceiver(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    composeEmail.finish();
    ScheduleManager.monthSet = false;
    if (EASSync.iMenuCounter != 3)
      return;
    EASSync.iMenuCounter = 1;
  }
}
