/*
 * Cancel button handler for OutOfOffice: drops the screen receiver registration, reports
 * RESULT_CANCELED and closes the activity.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {

	final OutOfOffice owner;

	CancelClickListener2(final OutOfOffice owner) {

		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		try {
			// Unregistering first keeps the receiver from outliving the finished activity; an
			// unregistered receiver makes this throw, and that is ignored.
			this.owner.unregisterReceiver(this.owner.screenReceiver);
		} catch (Exception e) {
			/* Not an issue closing as activity may not be subscribed */
		}
		this.owner.setResult(Activity.RESULT_CANCELED);
		this.owner.finish();
	}
}
