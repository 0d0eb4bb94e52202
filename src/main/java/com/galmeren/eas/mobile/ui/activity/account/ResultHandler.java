/*
 * Handles the out-of-office update result. Code 1 means success, and code 0 carries an error text
 * under "errMsg" in the message data; other codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class ResultHandler extends Handler {

	final OutOfOffice owner;

	ResultHandler(final OutOfOffice owner) {

		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		/* Switching based on the message code */
		switch (msg.what) {
		/* Success case */
		case 1:
			if (!EASSync.flgRestoring) {
				// Set before the alert so that OkDialogListener2 will close the screen.
				this.owner.initialized = true;
				this.owner.showAlert(
						"Updated out of office settings successfully",
						"Out Of Office");
			}
			break;
		/* Error case */
		case 0:
			if (!msg.getData().getString("errMsg")
					.equals("Device Provisioning required")
					&& !msg.getData().getString("errMsg")
							.equals("Synchronization not enabled")) {
				/* Something went wrong, show error message */
				this.owner.showAlert(msg.getData().getString("errMsg"), "ERROR");
			} else {
				/* Provisioning or sync not enabled, run the update again */
				if (!PolicyHandler.policyUpdateRequired) {
					// pendingCleanup is set only when no policy update is pending.
					this.owner.pendingCleanup = true;
				}
				if (msg.getData().getString("errMsg")
						.equals("Device Provisioning required")) {
					// The provisioning key is cleared before the retry when the server asked for
					// provisioning.
					this.owner.account.setProvisioningKey("");
				}
				// The save runs again directly on this handler's thread, unlike the separate
				// thread used by EndAfterClickListener.
				OutOfOffice.saveSettings(this.owner);
			}
			break;
		}
	}
}
