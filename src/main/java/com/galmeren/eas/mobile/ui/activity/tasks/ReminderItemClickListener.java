/*
 * Opens the task behind a tapped reminder row. The row's first child holds the account email in
 * its tag and the row holds the server id; both go into fields on TaskReminderView that
 * ReminderDismissListener2 later reuses. The task table, whose name is a prefix plus
 * HashUtil.hashOf(email), is queried by SERVERID. A match starts TaskView with request code 3; no
 * match shows the event_not_present dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;

final class ReminderItemClickListener implements AdapterView.OnItemClickListener {
   final TaskReminderView reminderView;

   ReminderItemClickListener(TaskReminderView reminderView) {
      this.reminderView = reminderView;
   }

   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      LinearLayout layout = (LinearLayout)view;
      TextView emailView = (TextView)layout.getChildAt(0);
      // These tag reads run before the try block, so a missing tag throws here uncaught.
      TaskReminderView.accountEmail = emailView.getTag().toString();
      this.reminderView.selectedServerId = layout.getTag().toString();

      TaskStore store = new TaskStore(this.reminderView.context);

      Cursor cursor;
      try {
         StringBuffer buffer = new StringBuffer();
         cursor = store.queryByColumnValue("DB_EAS_TASK_MAIN" + HashUtil.hashOf(TaskReminderView.accountEmail), "SERVERID", this.reminderView.selectedServerId);
         if(cursor.moveToFirst()) {
            Intent intent = new Intent(this.reminderView.context, TaskView.class);
            intent.putExtra("SERVERID", this.reminderView.selectedServerId);
            intent.putExtra("TASK_REM_VIEW", true);
            intent.putExtra("EMAIL", TaskReminderView.accountEmail);
            // The cursor is closed before the activity starts; the store is closed in finally.
            cursor.close();
            this.reminderView.startActivityForResult(intent, 3);
         } else {
            if(cursor != null) {
               cursor.close();
            }

            this.reminderView.showDialog(R.string.event_not_present);
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         store.close();
      }

   }
}
