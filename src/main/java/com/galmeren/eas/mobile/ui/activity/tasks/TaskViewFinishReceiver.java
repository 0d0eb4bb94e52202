/*
 * Receiver that closes the task view on any intent it gets, clears ScheduleManager.monthSet, and
 * moves EASSync.iMenuCounter from 3 back to 1, leaving any other value as it is.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class TaskViewFinishReceiver extends BroadcastReceiver {
   final TaskView taskView;

   TaskViewFinishReceiver(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void onReceive(Context context, Intent intent) {
      this.taskView.finish();
      ScheduleManager.monthSet = false;
      if(EASSync.iMenuCounter == 3) {
         EASSync.iMenuCounter = 1;
      }

   }
}
