package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class TasksBoxMessageHandler extends Handler {
   final TasksBox tasksBox;

   TasksBoxMessageHandler(TasksBox tasksBox) {
      this.tasksBox = tasksBox;
   }

   public final void handleMessage(Message message) {
      switch(message.what) {
      // Codes 10 and 148 share this path. The list is redrawn, and a saved selection is restored
      // once and reset to -1. Sync is then re-enabled for the account email and PingService is
      // started with START_SYNC.
      case 10:
      case 148:
         if(TasksBox.taskAdapter != null) {
            TasksBox.taskAdapter.notifyDataSetChanged();
         }

         if(this.tasksBox.previousPosition != -1L) {
            TasksBox.tasksListView.setSelection((int)this.tasksBox.previousPosition);
            TasksBox.tasksListView.requestFocus();
            this.tasksBox.previousPosition = -1L;
         }

         SyncManager.syncEnabled.put(TasksBox.account.getEmail(), Boolean.valueOf(true));
         // The sync state and this cache entry are keyed by the account email, while the intent uses
         // HashUtil.key.
         HashUtil.map.put(TasksBox.account.getEmail(), Boolean.valueOf(false));
         Intent intent = new Intent(TasksBox.context, PingService.class);
         intent.setAction("START_SYNC");
         intent.putExtra("EMAIL", HashUtil.key);
         TasksBox.context.startService(intent);
         // Hiding the progress bar (GONE) is skipped when there is no root view.
         if(TasksBox.rootView != null) {
            ((LinearLayout)TasksBox.rootView.findViewById(R.id.sync_progress)).setVisibility(8);
            return;
         }
         break;
      case 11:
         if(TasksBox.taskAdapter != null) {
            TasksBox.taskAdapter.notifyDataSetChanged();
            return;
         }
         break;
      // The reload runs off the UI thread, and completion comes back as message 11.
      case 12:
         (new TasksBoxRefreshTask(this)).execute(new Void[0]);
         return;
      // The progress bar becomes VISIBLE before the sync thread starts.
      case 13:
         if(TasksBox.rootView != null) {
            ((LinearLayout)TasksBox.rootView.findViewById(R.id.sync_progress)).setVisibility(0);
         }

         (new TasksBoxSyncThread(this)).start();
         return;
      default:
         return;
      }

   }
}
