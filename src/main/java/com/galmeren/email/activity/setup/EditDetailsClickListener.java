/*
 * Button handler for the setup failure dialog: it closes the dialog, then asks the setup-basics
 * screen reached through the failure task to cancel its tasks.
 */
package com.galmeren.email.activity.setup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class EditDetailsClickListener implements OnClickListener {
      final SetupFailureDialogTask task;

      EditDetailsClickListener(SetupFailureDialogTask task) {
        this.task = task;
      }

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.basics.cancelAllTasks();
      }
    }
