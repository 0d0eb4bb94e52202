/*
 * Shows dialog 2 on the setup activity when run, unless that activity has already been destroyed.
 */
package com.galmeren.email.activity.setup;

final class DialogRunnable implements Runnable {
	final AccountAutoSetupTask task;

	DialogRunnable(AccountAutoSetupTask accountautosetuptask) {
		task = accountautosetuptask;
	}

	@Override
	public final void run() {
		if (!task.basics.mDestroyed)
			task.basics.showDialog(2);
	}
}
