package com.galmeren.eas.mobile.ui.activity.tasks;

/**
 * Loads the open group of TaskExpList off the UI thread.
 */
final class LoadTaskThread extends Thread {
	final TaskExpList list;

	LoadTaskThread(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void run() {
		list.loadTab();
	}
}
