/*
 * Dialog button handler that only cancels the dialog, leaving the TaskView and its result
 * untouched.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskViewCancelDialogListener implements DialogInterface.OnClickListener {
   final TaskView taskView;

   TaskViewCancelDialogListener(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
