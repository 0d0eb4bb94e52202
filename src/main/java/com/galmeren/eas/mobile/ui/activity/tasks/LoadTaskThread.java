package com.galmeren.eas.mobile.ui.activity.tasks;

/**
 * Reloads the open group of TaskExpList on the UI thread, which draws the group's tasks from the
 * same list and the static tasks array that loadTab replaces.
 */
final class LoadTaskThread extends Thread {
	final TaskExpList list;

	LoadTaskThread(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void run() {
		list.runOnUiThread(new Runnable() {
			public void run() {
				list.loadTab();
			}
		});
	}
}
