/*
 * Handles a pick in the reminder list by closing the dialog and copying the chosen entry into the
 * reminder field.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class ChoiceClickListener2 implements DialogInterface.OnClickListener {
	final String[] items;
	final CalendarEventAddEdit owner;
	
	ChoiceClickListener2(CalendarEventAddEdit targetActivity, String[] items) {
		owner = targetActivity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// which indexes items, so the array must be the one the dialog was built from.
		owner.reminderField.setText(items[which]);
	}
}
