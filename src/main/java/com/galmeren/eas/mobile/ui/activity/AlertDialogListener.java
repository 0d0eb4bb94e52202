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
		// Result 0 is set on every click. The checkbox is checked only when alertSetting equals 1.
		status.setResult(0);
		if (status.alertSetting == 1) {

			status.checkBox.setChecked(true);
		} else {
			status.checkBox.setChecked(false);

		}
	}

}
