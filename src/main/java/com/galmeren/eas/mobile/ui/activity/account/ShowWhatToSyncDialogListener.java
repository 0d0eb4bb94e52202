/*
 * Neutral OK handler for the warning shown when nothing was picked. It reopens dialog id 0 on the
 * same advanced screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class ShowWhatToSyncDialogListener implements DialogInterface.OnClickListener {

	final WhatToSyncChoiceListener choiceListener;

	ShowWhatToSyncDialogListener(WhatToSyncChoiceListener choice) {
		this.choiceListener = choice;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		choiceListener.advanced.showDialog(0);
	}
}
