/*
 * Opens TaskAddEdit for the displayed task, passing taskPosition as TASK_POS and using request
 * code 2, so the result returns to TaskView under that code.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;

final class TaskViewEditListener implements DialogInterface.OnClickListener {
   final TaskView taskView;

   TaskViewEditListener(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.taskView.context, TaskAddEdit.class);
      intent.putExtra("TASK_POS", this.taskView.taskPosition);
      this.taskView.startActivityForResult(intent, 2);
   }
}
