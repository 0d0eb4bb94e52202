package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

/**
 * Click handler for Check button, spawns a new thread, which checks whether a
 * license exists or not based on the
 * <code>licenseKey</code> provide based on the result, it shows a proper error
 * message
 */
final class LicenseCheckClickListener implements View.OnClickListener {

	final LicenseValidate owner;

	/**
	 * Constructor of the class
	 * 
	 * @param owner
	 */
	LicenseCheckClickListener(final LicenseValidate owner) {

		this.owner = owner;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(final View view) {
		this.owner.licenseKey = ((EditText) this.owner
				.findViewById(R.id.emailfield)).getText().toString();
		if ((this.owner.licenseKey != null) && (this.owner.licenseKey.length() > 0) && (this.owner.licenseKey.contains("@"))) {
			new Thread(new ScreenStateReceiver(LicenseCheckClickListener.this)).start();
		} else {
			this.owner.showDialog(
					"Please enter valid Email address and try again", "Error");
		}
	}
}
