/*
 * A click unchecks the option radios of the owner's current recurrence type and focuses the
 * regenerate radio, so regenerate replaces those options.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

/**
 * clears the options of the current recurrence type and focuses regenerate
 */
final class RecurrenceTypeSelectListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	RecurrenceTypeSelectListener(TaskRecurrenceTypes taskRecurrenceTypes) {
		owner = taskRecurrenceTypes;
	}

	@Override
	public final void onClick(View arg0) {
		// recurType is matched against four exact, case-sensitive names. Any other value clears
		// nothing and only moves focus, and a null recurType throws here.
		if(owner.recurType.equals("Daily")) {
			owner.everyDayRadio.setChecked( false);
			owner.everyWeekdayRadio.setChecked(false);
		} else if (owner.recurType.equals("Weekly")){
			owner.weekRadio.setChecked(false);
			
		} else if(owner.recurType.equals("Monthly")) {
			owner.dayOfMonthRadio.setChecked( false);
			owner.monthInstanceRadio.setChecked( false);
			
		} else if (owner.recurType.equals("Yearly")) {
			owner.monthOfYearRadio.setChecked( false);
			owner.yearlyInstanceRadio.setChecked( false);			
		}
		owner.regenerateRadio.requestFocusFromTouch();
	}
}
