/*
 * Dialog button handler that cancels the dialog and does nothing else, so the task view stays
 * open.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewDismissListener implements DialogInterface.OnClickListener {
   final TaskView taskView;

   TaskViewDismissListener(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
