/*
 * Selects the seeding radio on OutOfOffice: it sets reply mode 1, checks that radio and unchecks
 * the custom one by hand.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class RadioSelectListener implements View.OnClickListener {

	final OutOfOffice office;

	final RadioButton seedingRadio;

	final RadioButton customRadio;

	RadioSelectListener(final OutOfOffice office,
			final RadioButton seedingRadio, final RadioButton customRadio) {

		this.office = office;
		this.seedingRadio = seedingRadio;
		this.customRadio = customRadio;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		this.office.replyMode = 1;
		this.seedingRadio.setChecked(true);
		// The pair is kept exclusive here; CustomClickListener does the reverse and sets mode 2.
		this.customRadio.setChecked(false);
		this.seedingRadio.requestFocusFromTouch();
	}
}
