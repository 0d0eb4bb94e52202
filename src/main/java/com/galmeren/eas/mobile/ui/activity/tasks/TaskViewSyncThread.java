/*
 * Background thread that takes a wake lock, syncs account settings when a sync is pending, then
 * queues command 149 on the account's CommandWorker with refreshHandler as the reply target. Both
 * failure paths, a required policy update and a SyncException, close activity 3, release the wake
 * lock and send code 0 with an errMsg to refreshHandler.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;

final class TaskViewSyncThread extends Thread {
   final TaskView taskView;

   TaskViewSyncThread(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void run() {
      Message message = new Message();
      Bundle data = new Bundle();
      PowerManager powerManager = (PowerManager)this.taskView.getSystemService("power");
      TaskView view = this.taskView;
      // Stored on TaskView so the message handler can release it later; level 1 is a partial wake
      // lock.
      view.wakeLock = powerManager.newWakeLock(1, "RemoSync Tag");
      this.taskView.wakeLock.acquire();

      try {
         this.taskView.isDeleted = true;
         // syncPending is set by the message handler after the two retried errors; it is cleared
         // before the settings sync so that sync runs once.
         if(this.taskView.syncPending) {
            this.taskView.syncPending = false;
            SyncRunner.getInstanceForKey(this.taskView.getApplication(), this.taskView.accountBean.getEmail());
            SyncRunner.syncSettings(this.taskView.accountBean, this.taskView.notesHandler);
         }

         // Checked after the settings sync, so a policy change found there stops the command; the
         // handler shows this text in its error dialog.
         if(PolicyHandler.policyUpdateRequired) {
            this.taskView.finishActivity(3);
            this.taskView.wakeLock.release();
            data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
            message.setData(data);
            message.what = 0;
            this.taskView.refreshHandler.sendMessage(message);
            return;
         }

         // Queue command 149 on the account's worker; the reply goes to refreshHandler
         SyncCommand command = new SyncCommand();
         command.account = this.taskView.accountBean;
         command.replyHandler = this.taskView.refreshHandler;
         command.context = this.taskView.context;
         command.appContext = this.taskView.getApplication();
         command.command = 149;
         command.request = this.taskView.taskBean;
         command.callback = this.taskView.notesHandler;
         // On success the wake lock stays held; the handler's code 149 case releases it.
         CommandWorker.getWorker(this.taskView.accountBean.getEmail()).enqueue(command);
      } catch (SyncException e) {
         this.taskView.finishActivity(3);
         this.taskView.wakeLock.release();
         data.putString("errMsg", e.getMessage());
         message.setData(data);
         message.what = 0;
         this.taskView.refreshHandler.sendMessage(message);
      }
   }
}
