/*
 * OK handler for the prompt asking for at least one day: it cancels the prompt, then reopens the
 * week days dialog through the parent listener's owner.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

/**
 * closes the prompt and shows the day selection again
 */
final class RecurrenceDayPromptOkListener implements DialogInterface.OnClickListener {

	final RecurrenceDaySelectListener parentListener;

	RecurrenceDayPromptOkListener( RecurrenceDaySelectListener listener ) {
		super();
		this.parentListener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		this.parentListener.owner.showWeekDaysDialog();
	}
}
