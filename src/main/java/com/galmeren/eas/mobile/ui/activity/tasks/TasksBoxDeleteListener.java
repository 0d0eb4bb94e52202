/*
 * Confirm button handler that passes its TasksBox to the static deleteSelectedTask, which acts on
 * the task that screen has selected.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class TasksBoxDeleteListener implements DialogInterface.OnClickListener {
   final TasksBox tasksBox;

   TasksBoxDeleteListener(TasksBox tasksBox) {
      this.tasksBox = tasksBox;
   }

   public final void onClick(DialogInterface dialog, int which) {
      TasksBox.deleteSelectedTask(this.tasksBox);
   }
}
