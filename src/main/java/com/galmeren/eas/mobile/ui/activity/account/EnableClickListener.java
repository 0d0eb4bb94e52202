/*
 * Handles the enable checkbox on OutOfOffice. When it is checked, the handler enables both reply
 * radios and OK and sets reply mode 1. When it is unchecked, it disables them and sets reply mode
 * 0.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

final class EnableClickListener implements View.OnClickListener {

	final OutOfOffice office;

	final RadioButton seedingRadio;

	final RadioButton customRadio;

	final Button okButton;

	EnableClickListener(final OutOfOffice office,
			final RadioButton seedingRadio, final RadioButton customRadio,
			final Button okButton) {

		this.office = office;
		this.seedingRadio = seedingRadio;
		this.customRadio = customRadio;
		this.okButton = okButton;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		new StringBuilder("cbEnabled.isChecked(): ")
				.append(this.office.enabledCheckBox.isChecked());
		if (this.office.enabledCheckBox.isChecked()) {
			this.seedingRadio.setEnabled(true);
			this.customRadio.setEnabled(true);
			this.seedingRadio.requestLayout();
			this.okButton.setEnabled(true);
			// Falls back to the seeding radio when neither radio is chosen, so an enabled screen
			// always has a selection.
			if (!this.seedingRadio.isChecked() && !this.customRadio.isChecked()) {
				this.seedingRadio.setChecked(true);
			}
			// Mode 1 is also what RadioSelectListener sets for the seeding radio;
			// CustomClickListener sets 2.
			this.office.replyMode = 1;
		} else {
			this.seedingRadio.setEnabled(false);
			this.customRadio.setEnabled(false);
			this.okButton.setEnabled(false);
			// Mode 0 goes with the disabled state; the radios keep their checked state but cannot
			// be changed.
			this.office.replyMode = 0;
		}
		this.office.enabledCheckBox.requestFocusFromTouch();
	}
}
