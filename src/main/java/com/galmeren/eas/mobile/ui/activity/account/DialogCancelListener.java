package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

/**
 * Handler class which is called when license EAS web service call is complete
 * or error
 */
final class DialogCancelListener extends Handler {

	final LicenseValidate owner;

	/**
	 * Constructor of the class
	 * 
	 * @param owner
	 */
	DialogCancelListener(final LicenseValidate owner) {

		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(final Message msg) {
		if (msg.what == 0) {
			/* Error in license checking */
			owner.showDialog("No record associated with Email Address. Please contact Acme support to fix the license issue.", "Warning");
		} else {
			owner.showDialog("Congratulations! License validation is done. Now you have full access of Acme Business Email.", "Message");
		}
	}
}
