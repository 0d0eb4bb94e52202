/*
 * Confirms leaving: it dismisses the dialog, finishes the owning activity and clears the shared
 * state in EASSync and ScheduleManager that the menu and scheduling code read.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ExitSyncConfirmListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  ExitSyncConfirmListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    ScheduleManager.monthSet = false;
    EASSync.iMenuCounter = 1;
    // Some flags are reset on both sides of finish(), so they are false again once the click
    // handler returns.
    this.owner.finish();
    ScheduleManager.monthSet = false;
    EASSync.flgMenuShown = false;
    if(EASSync.iMenuCounter == 3) {
      EASSync.iMenuCounter = 1;
    }

  }
}
