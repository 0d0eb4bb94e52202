package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

/**
 * Dialog click listener class which takes no action
 */
final class RemoteWipeReceiver implements DialogInterface.OnClickListener {

	final LicenseValidate owner;

	/**
	 * Constructor of the class
	 * 
	 * @param owner
	 */
	RemoteWipeReceiver(final LicenseValidate owner) {

		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(DialogInterface view, final int i) {
	}
}
