package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

/** The invite check box shows or hides the attendee fields */
final class InviteCheckListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	InviteCheckListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		if (owner.inviteCheck.isChecked())
			owner.showAttendeeFields();
		else
			owner.hideAttendeeFields();
	}
}
