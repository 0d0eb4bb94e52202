/*
 * Dialog button handler that calls the owning day view's launchPurchase with two fixed strings,
 * then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class InAppDialogClickListener implements DialogInterface.OnClickListener {
	final CalendarDayView owner;

	InAppDialogClickListener(CalendarDayView view){
		owner = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.launchPurchase("inapp","inappv3_2013");
		dialog.dismiss();
	}
}
