/*
 * Plain holder for a title, subtitle, task array and two load-state flags, both of which start as
 * false.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.reminder.Task;

final class TaskListItem {
   public boolean finished = false;
   public boolean loadingMore = false;
   public String subtitle;
   public Task[] tasks;
   public String title;
}
