/*
 * Dialog button handler that asks the owning TaskReminderView to start a purchase of one fixed
 * in-app item, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * launches the default one time purchase
 */
final class PurchaseDefaultAltListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	PurchaseDefaultAltListener(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The type and item id are fixed, whatever button index arrives in which.
		this.owner.launchPurchase("inapp", "inappv3_2013");
		dialog.dismiss();	
	}
}
