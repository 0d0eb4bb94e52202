package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * OK of the delete confirmation: deletes the selected task and syncs.
 */
final class ReloadListener implements DialogInterface.OnClickListener {
	final TaskExpList list;

	ReloadListener(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TaskExpList.deleteSelectedTask(list);
	}
}
