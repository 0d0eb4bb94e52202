/*
 * Dialog button handler that moves focus to the field a validation message refers to.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.R;

final class InviteeFocusListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;
	final String text;

	InviteeFocusListener(CalendarEventAddEdit targetActivity, String text) {
		owner = targetActivity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {	
		// text is compared with the resource string, so only that exact localized message focuses
		// the required attendees field; any other text focuses the subject field.
		if (text.equals(owner.getString(R.string.invitee_miss_info)))
			owner.requiredAttendeesField.requestFocus();
		else
			owner.subjectField.requestFocus();
	}
}
