package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class AlertDialogListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	AlertDialogListener(AlertStatus alertStatus) {
		super();
		this.status = alertStatus;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Result 0 is set on every click. The direct push toggle is checked only when the stored directPush equals 1.
		status.setResult(0);
		if (status.directPush == 1) {

			status.directPushToggle.setChecked(true);
		} else {
			status.directPushToggle.setChecked(false);

		}
	}

}
