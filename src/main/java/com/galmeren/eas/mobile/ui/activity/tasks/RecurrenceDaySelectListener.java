package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.R;

/**
 * accepts the day selection, or asks for at least one day
 */
final class RecurrenceDaySelectListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceDaySelectListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which ) {
		// hasCheckedDay decides whether the selection is accepted. When it returns false, nothing
		// is applied: a prompt asks for at least one day, and its OK reopens the day selection.
		if(owner.hasCheckedDay()) {
			dialog.cancel();
			owner.applyCheckedDays();
		} else {
            AlertDialog alert = new AlertDialog.Builder(owner.context).create();
            alert.setMessage(owner.getString(R.string.select_one_day));
            alert.setButton("OK", new RecurrenceDayPromptOkListener(this));
            alert.show();
		}
	}
}
