/*
 * Handles a pick in the recurrence list. It shows the chosen entry, shows the start and end date
 * and time fields only for "Once", and for any entry after the first opens CalendarRecurrenceTypes
 * with request code 12 to collect the pattern details.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class RecurrenceChoiceListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	RecurrenceChoiceListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		owner.recurrenceField.setText(owner.recurrenceOptions[item]);
		// The comparison reads the text just set, so visibility follows the entry's wording and
		// not its index.
		if (owner.recurrenceField.getText().toString().equals("Once")) {
			owner.startDateField.setVisibility(View.VISIBLE);
			owner.startTimeField.setVisibility(View.VISIBLE);
			owner.endDateField.setVisibility(View.VISIBLE);
			owner.endTimeField.setVisibility(View.VISIBLE);
			owner.startTimeLabel.setVisibility(View.VISIBLE);
			owner.endTimeLabel.setVisibility(View.VISIBLE);
		} else {
			owner.startDateField.setVisibility(View.GONE);
			owner.startTimeField.setVisibility(View.GONE);
			owner.endDateField.setVisibility(View.GONE);
			owner.endTimeField.setVisibility(View.GONE);
			owner.startTimeLabel.setVisibility(View.GONE);
			owner.endTimeLabel.setVisibility(View.GONE);
		}
		// Index 0 opens no details screen. Otherwise the current start and end date-time strings
		// go along, and saved details are added only when their first slot is filled.
		if (item > 0) {	
			Intent i = new Intent(owner.context, CalendarRecurrenceTypes.class);
			i.putExtra("REC_TYPE", owner.recurrenceOptions[item]);
			i.putExtra("REC_SDATE", owner.startDate);
			i.putExtra("REC_EDATE", owner.endDate);
			// Only slot 0 is tested, so recurrenceDetails itself must not be null.
			if (owner.recurrenceDetails[0] != null) i.putExtra("REC_DETAILS", owner.recurrenceDetails);
			owner.startActivityForResult(i, 12);
		}
		dialog.cancel();
	}
}
