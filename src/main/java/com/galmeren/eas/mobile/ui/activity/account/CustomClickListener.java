/*
 * Click handler for the custom reply option: it switches OutOfOffice to reply mode 2 with a date
 * range and opens OutOfOfficeDatePicker filled with the saved start and end dates and times.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

final class CustomClickListener implements View.OnClickListener {

	final OutOfOffice office;

	final RadioButton seedingRadio;

	final RadioButton customRadio;

	CustomClickListener(final OutOfOffice office,
			final RadioButton seedingRadio, final RadioButton customRadio) {

		this.office = office;
		this.seedingRadio = seedingRadio;
		this.customRadio = customRadio;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		this.office.replyMode = 2;
		this.office.dateRangeMode = true;
		// The two radios are kept exclusive by hand, so the seeding radio is unchecked explicitly.
		this.seedingRadio.setChecked(false);
		/* Bringing up date picker activity */
		Intent intent = new Intent(this.office, OutOfOfficeDatePicker.class);
		intent.putExtra("START_DATE", this.office.savedStartDate);
		intent.putExtra("END_DATE", this.office.savedEndDate);
		intent.putExtra("START_TIME", this.office.savedStartTime);
		intent.putExtra("END_TIME", this.office.savedEndTime);
		// Request code 1 identifies the date picker's result when it comes back to OutOfOffice.
		this.office.startActivityForResult(intent, 1);
		this.customRadio.requestFocusFromTouch();
	}
}
