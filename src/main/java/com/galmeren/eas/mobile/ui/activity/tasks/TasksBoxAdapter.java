/*
 * Adapter for the tasks list. Row count and content come from the shared TasksBox.tabState: while
 * loadingMore is set there is a single footer row with a spinner, otherwise one row per task. New
 * rows are built as TaskItemView. Recycled rows are refilled in place with icon, subject, colour,
 * due date, priority icon and notes.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.reminder.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

final class TasksBoxAdapter extends BaseAdapter {
   ArrayList items = new ArrayList();
   final TasksBox tasksBox;

   public TasksBoxAdapter(TasksBox tasksBox) {
      this.tasksBox = tasksBox;

      // One TaskListItem per folder name, with title and subtitle both set to that name.
      for(int i = 0; i < tasksBox.folderNames.length; ++i) {
         TaskListItem item = new TaskListItem();
         item.subtitle = tasksBox.folderNames[i];
         item.title = tasksBox.folderNames[i];
         this.items.add(item);
      }

   }

   public final int getCount() {
      // A null task array gives 0 rows; loadingMore overrides the array and gives the single
      // footer row.
      return TasksBox.tabState.loadingMore?1:(TasksBox.tabState.tasks != null?TasksBox.tabState.tasks.length:0);
   }

   public final Object getItem(int position) {
      // Each item is its own position, and ids equal positions too, so click handlers work by
      // position alone.
      return Integer.valueOf(position);
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      Object itemView;
      if(TasksBox.tabState.loadingMore) {
         // Single "loading more" footer row while tasks are being fetched
         itemView = this.tasksBox.inflater.inflate(R.layout.folder_message_list_child_footer, (ViewGroup)null);
         ((View)itemView).setId(R.layout.folder_message_list_child_footer);
         ((ProgressBar)((View)itemView).findViewById(R.id.progress)).setVisibility(0);
         TextView mainText = (TextView)((View)itemView).findViewById(R.id.main_text);
         mainText.setText(R.string.status_loading_more);
         mainText.setTextColor(-16777216);
         ((View)itemView).setFocusable(false);
         ((View)itemView).setFocusableInTouchMode(false);
      } else {
         Task task = TasksBox.tabState.tasks[position];
         // With no row to reuse, a fresh TaskItemView is built for the task and returned directly.
         if(convertView == null) {
            return new TaskItemView(this.tasksBox, TasksBox.context, task, position);
         }

         // Any exception while refilling falls back to a fresh TaskItemView. This includes a
         // convertView that is the footer row rather than a TaskItemView, or a malformed due date.
         try {
            TaskItemView taskItemView = (TaskItemView)convertView;
            // A non-empty recurrence string selects the recurring icon; null and empty strings
            // both give the plain icon.
            if(task.getRecurrence() != null && !task.getRecurrence().equals("")) {
               taskItemView.iconView.setImageResource(R.drawable.icon_task_recur);
            } else {
               taskItemView.iconView.setImageResource(R.drawable.icon_task);
            }

            taskItemView.subjectView.setText(TasksBox.shortenText(task.getSubject(), true));
            // Colour is chosen in order: any non-zero status first, then type 1, then an overdue
            // due date, and otherwise the bgreen1 resource.
            if(task.getStatus() != 0) {
               taskItemView.subjectView.setTextColor(-16777216);
            } else if(task.getType() == 1) {
               taskItemView.subjectView.setTextColor(-12303292);
            } else if(TasksBox.isOverdue(this.tasksBox, task.getDueDate())) {
               taskItemView.subjectView.setTextColor(-7829368);
            } else {
               taskItemView.subjectView.setTextColor(this.tasksBox.getResources().getColor(R.color.bgreen1));
            }

            String dueDate = "";
            if(task.getDueDate() != null) {
               dueDate = task.getDueDate();
            }

            // Reformat "yyyy-MM-dd..." into "MM-dd-yyyy"
            if(dueDate.length() > 0) {
               this.tasksBox.calendar = Calendar.getInstance();
               // Fields 1, 2 and 5 are Calendar's year, month and day of month. Chars 5-6 holding
               // 07 set month index 6, since Calendar months count from 0. A string shorter than
               // 10 chars or with non-digits throws, and the row is rebuilt fresh.
               this.tasksBox.calendar.set(1, Integer.parseInt(dueDate.substring(0, 4)));
               this.tasksBox.calendar.set(2, -1 + Integer.parseInt(dueDate.substring(5, 7)));
               this.tasksBox.calendar.set(5, Integer.parseInt(dueDate.substring(8, 10)));
               this.tasksBox.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
               String formatted = this.tasksBox.dateFormat.format(this.tasksBox.calendar.getTime());
               dueDate = formatted;
            }

            taskItemView.dueDateView.setText(dueDate);
            // A null priorityIconView skips the icon. Priority 2 gets the high icon and every
            // other value the low one.
            if(taskItemView.priorityIconView != null) {
               ImageView priorityIcon;
               try {
                  priorityIcon = taskItemView.priorityIconView;
                  int iconRes;
                  if(task.getPriority() == 2) {
                     iconRes = R.drawable.highpriority;
                  } else {
                     iconRes = R.drawable.lowpriority;
                  }

                  // If setting the icon throws, the error is ignored and the notes line below is
                  // still filled.
                  priorityIcon.setImageResource(iconRes);
               } catch (Exception e) {
               }
            }

            taskItemView.notesView.setText(TasksBox.shortenText(task.getNotes(), false));
            itemView = convertView;
         } catch (Exception e) {
            TaskItemView freshView = new TaskItemView(this.tasksBox, TasksBox.context, task, position);
            return freshView;
         }
      }

      return (View)itemView;
   }
}
