/*
 * Closes TaskExpList's dialogs on click without touching the list.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Cancel of TaskExpList's dialogs.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	final TaskExpList list;

	CancelDialogListener(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// `cancel()` rather than `dismiss()`, so any cancel listener set on the dialog runs as
		// well.
		dialog.cancel();
	}
}
