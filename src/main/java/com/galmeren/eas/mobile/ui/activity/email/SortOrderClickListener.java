package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class SortOrderClickListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  SortOrderClickListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // sortPending is cleared whatever item is checked, even when none is.
    EmailExpList.sortPending = false;
    // forceReload is set while EASSync.dateLabel still holds the old value, and the new key is
    // set after it. Positions 0 and 3 both sort by DATE and differ only in syncRetries.
    switch(((AlertDialog)dialog).getListView().getCheckedItemPosition()) {
    case 0:
      if(!EASSync.dateLabel.equals("DATE")) {
        this.owner.forceReload = true;
      }

      EASSync.dateLabel = "DATE";
      EASSync.syncRetries = 0;
      break;
    case 1:
      if(!EASSync.dateLabel.equals("sSUBJECT")) {
        this.owner.forceReload = true;
      }

      EASSync.dateLabel = "sSUBJECT";
      EASSync.syncRetries = 1;
      break;
    case 2:
      if(!EASSync.dateLabel.equals("sFROM")) {
        this.owner.forceReload = true;
      }

      EASSync.dateLabel = "sFROM";
      EASSync.syncRetries = 2;
      break;
    case 3:
      if(!EASSync.dateLabel.equals("DATE")) {
        this.owner.forceReload = true;
      }

      EASSync.dateLabel = "DATE";
      EASSync.syncRetries = 3;
    }

    // The list is reloaded every time, even when the key did not change.
    dialog.dismiss();
    this.owner.refreshList();
  }
}
