/*
 * Stores the long-pressed row's id in reminderView.index and returns false, so the press is not
 * consumed and other handlers, such as a registered context menu, still receive it.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;
import android.widget.AdapterView;

final class ReminderItemLongClickListener implements AdapterView.OnItemLongClickListener {
   final TaskReminderView reminderView;

   ReminderItemLongClickListener(TaskReminderView reminderView) {
      this.reminderView = reminderView;
   }

   public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      this.reminderView.index = (int)id;
      return false;
   }
}
