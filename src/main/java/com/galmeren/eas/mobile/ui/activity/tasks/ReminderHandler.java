/*
 * Handler that turns messages into reminder dialogs: what 13 shows managed dialog 5 on the
 * reminder view, what 14 shows dialog 6, and other codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

/**
 * shows the requested reminder dialog
 */
final class ReminderHandler extends Handler {

	final TaskReminderView owner;
	
	ReminderHandler(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			// Nothing is shown once the view is finishing. Any exception from showing is printed
			// rather than thrown out of the handler.
			if (!this.owner.isFinishing()) {
				switch (msg.what) {
					case 13:
						this.owner.showDialog(5);
						break;	
					case 14:
						this.owner.showDialog(6);
						break;
					default:
						break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
