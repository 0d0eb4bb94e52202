/*
 * OK handler for the error dialog. When the view is not loading, it finishes with RESULT_OK. When
 * loading, it finishes without a result only if a policy update is required; otherwise the view
 * stays open.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class TaskViewExitListener implements DialogInterface.OnClickListener {
   final TaskView taskView;

   TaskViewExitListener(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void onClick(DialogInterface dialog, int which) {
      if(!this.taskView.isLoading) {
         this.taskView.setResult(-1);
         this.taskView.finish();
      } else if(PolicyHandler.policyUpdateRequired) {
         this.taskView.finish();
      }

   }
}
