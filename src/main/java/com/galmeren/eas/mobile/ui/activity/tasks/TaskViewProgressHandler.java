/*
 * Forwards each message's code, without its data, to ProgressView.uiHandler, and drops every
 * message while EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class TaskViewProgressHandler extends Handler {
   final TaskView taskView;

   TaskViewProgressHandler(TaskView taskView) {
      this.taskView = taskView;
   }

   public final void handleMessage(Message message) {
      if(!EASSync.flgRestoring) {
         ProgressView.uiHandler.sendEmptyMessage(message.what);
      }

   }
}
