/*
 * Key listener that returns true for every key, so the dialog it is set on consumes all key
 * events, back included.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * consumes every key pressed on the dialog
 */
final class ReminderKeyIgnoreListener implements DialogInterface.OnKeyListener {

	final TaskReminderView owner;
	
	ReminderKeyIgnoreListener(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		return true;
	}
}
