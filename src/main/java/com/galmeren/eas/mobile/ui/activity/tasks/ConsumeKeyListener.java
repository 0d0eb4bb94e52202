/*
 * Key listener for a TaskExpList dialog: onKey reports every key as handled, so no key press, the
 * back key included, reaches the dialog's own handling.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener {

	final TaskExpList owner;
	
	ConsumeKeyListener(TaskExpList taskExpList) {
		super();
		this.owner = taskExpList;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		return true;
	}
}
