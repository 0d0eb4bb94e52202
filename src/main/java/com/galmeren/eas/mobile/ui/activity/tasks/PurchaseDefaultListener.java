/*
 * Dialog button handler that starts a purchase of one fixed in-app item through the owning
 * TaskReminderView, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * launches the default one time purchase
 */
final class PurchaseDefaultListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	PurchaseDefaultListener(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The type and item id do not depend on which button was pressed.
		owner.launchPurchase("inapp", "inappv3_2013");
		dialog.dismiss();	
	}
}
