/*
 * Dialog OK handler for OutOfOffice. It closes the activity only when a policy update is required
 * or the screen is initialized; otherwise the click does nothing here.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class OkDialogListener2 implements DialogInterface.OnClickListener {

	final OutOfOffice owner;

	OkDialogListener2(final OutOfOffice owner) {

		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// initialized is set to true by ResultHandler when an update succeeds.
		if (PolicyHandler.policyUpdateRequired || this.owner.initialized) {
			try {
				this.owner.unregisterReceiver(this.owner.screenReceiver);
			} catch (Exception e) {
				/* Not an issue closing as activity may not be subscribed */
			}
			this.owner.finish();
		}
	}
}
