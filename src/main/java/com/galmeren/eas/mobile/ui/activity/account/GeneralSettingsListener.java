/*
 * Opens OutOfOfficeSettings with the current messages and enabled state, using request code 0 for
 * the result.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class GeneralSettingsListener implements View.OnClickListener {

	final OutOfOffice office;

	final Button okButton;

	GeneralSettingsListener(final OutOfOffice office, final Button okButton) {

		this.office = office;
		this.okButton = okButton;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		/* Bringing up general settings activity */
		Intent intent = new Intent(this.office, OutOfOfficeSettings.class);
		// Always sent, and it carries the same flag that decides whether the message extras below
		// are added.
		intent.putExtra("ALREADY_SET", this.office.hasMessages);
		// Message and sender extras are added only when messages were already loaded; otherwise
		// they are absent from the intent.
		if (this.office.hasMessages) {
			intent.putExtra("INTERNAL_MSG", this.office.internalMessage);
			intent.putExtra("EXTERNAL_MSG", this.office.externalMessage);
			intent.putExtra("SENDER_INSIDE", this.office.senderInside);
			intent.putExtra("EXTERNAL_KNOWN_SENDER",
					this.office.externalKnownSender);
			intent.putExtra("EXTERNAL_UNKNOWN_SENDER",
					this.office.externalUnknownSender);
		}
		intent.putExtra("OOF_ENABLED", this.office.enabledCheckBox.isChecked());
		this.office.startActivityForResult(intent, 0);
		// Focus returns to this screen's OK button.
		this.okButton.requestFocus();
	}
}
