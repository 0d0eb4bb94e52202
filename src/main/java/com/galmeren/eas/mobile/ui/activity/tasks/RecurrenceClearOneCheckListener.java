/*
 * A click unchecks only the regenerate radio and focuses the week radio, so the weekly option is
 * never checked together with regenerate.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * clears regenerate check if set
 */
final class RecurrenceClearOneCheckListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceClearOneCheckListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View v) {
		owner.regenerateRadio.setChecked(false);
		owner.weekRadio.requestFocusFromTouch();
	}
}
