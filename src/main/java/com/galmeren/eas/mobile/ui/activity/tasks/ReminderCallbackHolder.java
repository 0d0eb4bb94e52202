package com.galmeren.eas.mobile.ui.activity.tasks;

import com.a.a.a.a.k;

/**
 * listener bound to the reminder view
 */
final class ReminderCallbackHolder implements k {

	/**
	 * Keeps the reminder view it was built with and adds no methods.
	 */
	ReminderCallbackHolder(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	final TaskReminderView owner;
}
