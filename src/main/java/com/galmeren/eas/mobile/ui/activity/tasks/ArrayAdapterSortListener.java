/*
 * Stores the clicked sort key both on the list and in the shared static field, then reloads the
 * list.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.util.ScheduleManager;

/**
 * Sort choice of TaskExpList: loadTab sorts by ScheduleManager.lastError.
 */
final class ArrayAdapterSortListener implements DialogInterface.OnClickListener {
	final TaskExpList list;

	ArrayAdapterSortListener(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// `which` indexes `sortKeys` directly, so the dialog must show exactly one item per key,
		// in the same order.
		list.sortField = list.sortKeys[which];
		ScheduleManager.lastError = list.sortKeys[which];
		dialog.dismiss();
		// The list reloads only after both fields are set, so the reload uses the new key.
		list.refreshList();
	}
}
