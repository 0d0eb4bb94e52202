package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws TaskExpList's groups: message 1 while a group is loading, message 0 once loadTab has
 * filled it, which also brings back the row selected before the reload.
 */
final class ListRefreshHandler extends Handler {
	final TaskExpList list;

	ListRefreshHandler(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void handleMessage(Message message) {
		if (TaskExpList.taskAdapter == null) {
			return;
		}
		TaskExpList.taskAdapter.notifyDataSetChanged();
		if (message.what == 0 && list.lastPosition >= 0 && TaskExpList.selectedGroup >= 0) {
			try {
				TaskExpList.expandableList.setSelectedChild(TaskExpList.selectedGroup, (int) list.lastPosition, true);
			} catch (Exception e) {
			}
			list.lastPosition = -1;
		}
	}
}
