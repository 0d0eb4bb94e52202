/*
 * Reloads tasks off the UI thread, then on the UI thread clears both tabState flags and posts code
 * 11 to TasksBox.uiHandler.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.AsyncTask;

final class TasksBoxRefreshTask extends AsyncTask {
   final TasksBoxMessageHandler messageHandler;

   TasksBoxRefreshTask(TasksBoxMessageHandler messageHandler) {
      this.messageHandler = messageHandler;
   }

   protected final Object doInBackground(Object ... params) {
      this.messageHandler.tasksBox.reloadTasks();
      return null;
   }

   protected final void onPostExecute(Object result) {
      // Cleared before posting, so the redraw shows task rows instead of the single loading
      // footer.
      TasksBox.tabState.loadingMore = false;
      TasksBox.tabState.finished = false;
      TasksBox.uiHandler.sendEmptyMessage(11);
   }
}
