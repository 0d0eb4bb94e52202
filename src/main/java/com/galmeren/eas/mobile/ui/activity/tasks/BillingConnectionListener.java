package com.galmeren.eas.mobile.ui.activity.tasks;

import com.a.a.a.a.k;

final class BillingConnectionListener implements k {

	/**
	 * Keeps the list it was built with and adds no methods.
	 */
	BillingConnectionListener(TaskExpList taskExpList) {
		super();
		this.owner = taskExpList;
	}

	final TaskExpList owner;
}
