package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.sync.SyncManager;

final class ClearSyncFlagThread extends Thread {
  final EmailExpList owner;

  ClearSyncFlagThread(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void run() {
    try {
      // Marks sync as disabled for the account before syncInbox. Any failure is silently
      // dropped.
      SyncManager.syncEnabled.put(EmailExpList.account.getAccountKey(), Boolean.valueOf(false));
      this.owner.syncInbox();
    } catch (Exception e) {
    }

  }
}
