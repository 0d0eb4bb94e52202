/*
 * Dialog button handler that only cancels the dialog, leaving the selected task and the list
 * unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class TasksBoxCancelListener implements DialogInterface.OnClickListener {
   final TasksBox tasksBox;

   TasksBoxCancelListener(TasksBox tasksBox) {
      this.tasksBox = tasksBox;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
