/*
 * Dialog button handler that either dismisses every reminder or marks only the selected one as
 * FIRED in the TaskStore. After marking one, it reloads the list, or, if that reminder was the
 * only row, clears ScheduleManager.dayOfWeekSet, cancels notification 5 and closes the screen. The
 * store is closed on every path, including the clear-all return and exceptions.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

final class ReminderDismissListener2 implements DialogInterface.OnClickListener {
   final boolean clearAll;
   final TaskReminderView reminderView;

   ReminderDismissListener2(TaskReminderView reminderView, boolean clearAll) {
      this.reminderView = reminderView;
      this.clearAll = clearAll;
   }

   public final void onClick(DialogInterface dialog, int which) {
      TaskStore store = new TaskStore(this.reminderView.context);

      try {
         if(this.clearAll) {
            TaskReminderView.dismissAllReminders(this.reminderView);
            return;
         }

         ListView listView = (ListView)this.reminderView.findViewById(R.id.listEventReminder);
         // Updates the row whose SERVERID is selectedServerId under accountEmail;
         // ReminderItemClickListener sets both of these when a row is tapped.
         store.updateReminderFields("REM_STATUS", "FIRED", "SERVERID", this.reminderView.selectedServerId, TaskReminderView.accountEmail);
         // The count is read before any reload, so a count of 1 means the reminder just marked was
         // the last one shown.
         if(listView.getCount() != 1) {
            this.reminderView.loadReminders();
            return;
         }

         // Last reminder dismissed: clear the notification and close the screen
         ScheduleManager.dayOfWeekSet = false;
         ((NotificationManager)this.reminderView.getApplication().getSystemService("notification")).cancel(5);
         this.reminderView.finish();
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         store.close();
      }

   }
}
