/*
 * Passes only the row position to TasksBox.openTask; the view and id are ignored, and in the tasks
 * adapter ids equal positions anyway.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;
import android.widget.AdapterView;

final class TasksBoxItemClickListener implements AdapterView.OnItemClickListener {
   final TasksBox tasksBox;

   TasksBoxItemClickListener(TasksBox tasksBox) {
      this.tasksBox = tasksBox;
   }

   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      TasksBox.openTask(this.tasksBox, position);
   }
}
