package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * Buy in TaskExpList's licensing dialogs 5 and 6 without licensing choices: the in-app licence.
 */
final class InAppPurchaseListener implements DialogInterface.OnClickListener {

	final TaskExpList owner;
	
	InAppPurchaseListener(TaskExpList taskExpList) {
		super();
		this.owner = taskExpList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.launchPurchase("inapp", "inappv3_2013");
		dialog.dismiss();	
	}
}
