/*
 * Save handler for OutOfOffice: it marks a custom scope when the date radio is checked, shows a
 * progress screen, then saves the settings on a background thread.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

final class EndAfterClickListener implements View.OnClickListener {

	final OutOfOffice office;

	final RadioButton dateRadio;

	EndAfterClickListener(final OutOfOffice office,
			final RadioButton dateRadio) {

		this.office = office;
		this.dateRadio = dateRadio;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		if (this.dateRadio.isChecked()) {
			// Only ever set to true here; an unchecked date radio leaves the earlier value in
			// place.
			this.office.customScope = true;
		}
		/* Show progress and update the settings in the background */
		Intent progressIntent = new Intent(this.office, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL", this.office.getString(R.string.update_oof_settings));
		// The progress screen is started before the save thread, so it is already up while
		// saveSettings runs.
		this.office.startActivityForResult(progressIntent, 9);
		new MonthInstanceClickListener(this.office).start();		
	}
}
