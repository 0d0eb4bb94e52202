package com.galmeren.eas.mobile.ui.activity;

import android.view.View;

final class DirectPushClickListener implements View.OnClickListener {

	final AlertStatus alertStatus;

	DirectPushClickListener(AlertStatus alert) {
		alertStatus = alert;
	}

	@Override
	public final void onClick(View v) {

		// Overlap is checked again on every click, before the box state is read.
		alertStatus.overlapping = alertStatus.checkOverlap();

		new StringBuilder("overlap dp...").append(alertStatus.overlapping);

		if (alertStatus.directPushToggle.isChecked()) {

			alertStatus.active = true;
			// Marks direct push, not periodic sync, as the toggle being turned on.
			alertStatus.paused = false;

			// The overlap alert shows only when periodic sync is on (periodicSync is 1); otherwise
			// the ON message appears.
			if (alertStatus.overlapping && alertStatus.periodicSync == 1) {

				alertStatus.showInfoDialog(alertStatus
						.getResources().getString(
								R.string.alert_overlapping), 1);
			} else
				alertStatus.showErrorDialog(alertStatus
						.getString(R.string.directpush_alert_message_ON), 1);

		} else {

			// Unchecking only shows a message; active is not cleared here.
			alertStatus.showErrorDialog(alertStatus
					.getString(R.string.directpush_alert_message_OFF), 1);

		}
	}
}
