/*
 * On confirmation, deletes the shown task through TaskView.deleteTask, then returns RESULT_OK (-1)
 * to the caller and closes the view; the delete runs first.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewDeleteConfirmListener implements DialogInterface.OnClickListener {
   final TaskView taskView;

   TaskViewDeleteConfirmListener(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void onClick(DialogInterface dialog, int which) {
      TaskView.deleteTask(this.taskView);
      this.taskView.setResult(-1);
      this.taskView.finish();
   }
}
