package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.reminder.Task;

import java.util.ArrayList;

/**
 * One group of the task list in TaskExpList (All, Active, Due today, Overdue, Completed): its
 * title and the tasks loadTab put in it. showEmptyText is false while the group is loading.
 */
final class TaskFolder {
	String title;
	ArrayList<Task> children = new ArrayList<Task>();
	boolean showEmptyText = false;

	TaskFolder(String title) {
		this.title = title;
	}
}
