/*
 * Handles replies from the task view's background sync on the UI thread. Code 0 is an error. The
 * two named errors mark a sync as pending, unless a policy update is required, and retry through
 * fetchNotes. Any other message is shown in an error dialog whose OK button goes to
 * TaskViewExitListener. Code 1 ends the view with RESULT_OK and shows the message as a toast
 * unless a restore is running. Code 149 takes the worker's request as the new taskBean.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.CommandWorker;

final class TaskViewMessageHandler extends Handler {
   final TaskView taskView;

   TaskViewMessageHandler(TaskView taskView) {
      this.taskView = taskView;
   }

   /**
    * In case 0 a missing errMsg matches neither retried error and goes to the error dialog.
    */
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 0:
         this.taskView.finishActivity(3);
         // The isHeld check guards the release because TaskViewSyncThread releases the lock itself
         // before sending code 0.
         if(this.taskView.wakeLock.isHeld()) {
            this.taskView.wakeLock.release();
         }
         if("Device Provisioning required".equals(message.getData().getString("errMsg")) || "Synchronization not enabled".equals(message.getData().getString("errMsg"))) {
            if(!PolicyHandler.policyUpdateRequired) {
               this.taskView.syncPending = true;
            }

            if(message.getData().getString("errMsg").equals("Device Provisioning required")) {
               this.taskView.accountBean.setPolicyKey("");
            }

            this.taskView.fetchNotes();
            return;
         }

         // Set before the dialog is shown, so its OK button takes the loading branch of
         // TaskViewExitListener.
         this.taskView.isLoading = true;
         TaskView view = this.taskView;
         String errorMessage = message.getData().getString("errMsg");
         (new AlertDialog.Builder(view.context)).setTitle("ERROR").setIcon(android.R.drawable.ic_dialog_alert).setMessage(errorMessage).setPositiveButton(android.R.string.ok, new TaskViewExitListener(view)).create().show();
         return;
      case 1:
         if(this.taskView.wakeLock != null) {
            this.taskView.wakeLock.release();
         }

         if(EASSync.flgRestoring) {
            this.taskView.setResult(-1);
            this.taskView.finish();
            return;
         }

         Toast toast = Toast.makeText(this.taskView.context, message.getData().getString("errMsg"), 0);
         toast.setGravity(1, 0, 0);
         toast.show();
         this.taskView.setResult(-1);
         this.taskView.finish();
         return;
      case 149:
         TaskView target = this.taskView;
         // Reads the request from the account's CommandWorker, the same queue TaskViewSyncThread
         // put command 149 on.
         target.taskBean = CommandWorker.getWorker(this.taskView.accountBean.getEmail()).request;
         this.taskView.wakeLock.release();
         this.taskView.finishActivity(3);
         return;
      default:
      }
   }
}
