/*
 * Background thread whose run calls OutOfOffice.saveSettings, keeping the save off the thread that
 * starts it.
 */
package com.galmeren.eas.mobile.ui.activity.account;

final class MonthInstanceClickListener extends Thread {

	final OutOfOffice owner;

	MonthInstanceClickListener(final OutOfOffice owner) {

		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {
		OutOfOffice.saveSettings(this.owner);
	}
}
