package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

/**
 * Click handler for Cancel button. Closes the screen without a result.
 */
final class OofCancelClickListener implements View.OnClickListener {

	final OutOfOfficeDatePicker picker;

	OofCancelClickListener(final OutOfOfficeDatePicker picker) {

		this.picker = picker;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		try {
			this.picker.unregisterReceiver(this.picker.screenReceiver);
		} catch (Exception e) {
			/* Not an issue closing as activity may not be subscribed */
		}
		this.picker.setResult(Activity.RESULT_CANCELED);
		this.picker.finish();
	}
}
