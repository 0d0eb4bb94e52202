package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.sync.SyncManager;

final class TasksBoxSyncThread extends Thread {
   final TasksBoxMessageHandler messageHandler;

   TasksBoxSyncThread(TasksBoxMessageHandler messageHandler) {
      this.messageHandler = messageHandler;
   }

   public final void run() {
      // Sync is disabled under the account email before the call. The refresh handler later
      // re-enables it under the same email.
      SyncManager.syncEnabled.put(TasksBox.account.getEmail(), Boolean.valueOf(false));
      TasksBox.syncTasks(this.messageHandler.tasksBox);
   }
}
