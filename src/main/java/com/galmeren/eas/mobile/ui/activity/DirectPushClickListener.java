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

		if (alertStatus.directPushBox.isChecked()) {

			alertStatus.directPushOn = true;
			// Turning direct push on also turns reminders off.
			alertStatus.reminderEnabled = false;

			// The overlap alert shows only when overlapCount is 1; otherwise the ON message
			// appears.
			if (alertStatus.overlapping && alertStatus.overlapCount == 1) {

				alertStatus.showAlert(alertStatus
						.getResources().getString(
								R.string.alert_overlapping), 1);
			} else
				alertStatus.showMessage(alertStatus
						.getString(R.string.directpush_alert_message_ON), 1);

		} else {

			// Unchecking only shows a message; directPushOn is not cleared here.
			alertStatus.showMessage(alertStatus
					.getString(R.string.directpush_alert_message_OFF), 1);

		}
	}
}
