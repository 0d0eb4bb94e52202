/*
 * Records each day toggled in the multi-choice dialog into the owner's dayChecked array, at the
 * index of that list item.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * stores the checked state of a day
 */
final class RecurrenceMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final TaskRecurrenceTypes owner;

	RecurrenceMultiChoiceListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		this.owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean checked) {
		// The index comes straight from the dialog, so dayChecked needs at least as many entries
		// as the list has items.
		this.owner.dayChecked[which] = checked;
	}	
}
