/*
 * Finishes the owning list activity on every broadcast it receives. It also clears
 * ScheduleManager.monthSet and sets EASSync.iMenuCounter back to 1 when it is 3.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SyncStopReceiver extends BroadcastReceiver {
  final EmailExpList owner;

  SyncStopReceiver(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    this.owner.finish();
    ScheduleManager.monthSet = false;
    if(EASSync.iMenuCounter == 3) {
      EASSync.iMenuCounter = 1;
    }

  }
}
