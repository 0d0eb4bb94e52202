/*
 * Opens ContactCompose to pick contacts, after recording in attendeeTarget which attendee field
 * was tapped.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.email.ContactCompose;

final class ContactPickListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	ContactPickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(owner, ContactCompose.class);
    	// The view's tag must be a String that holds an integer, or the cast or parseInt throws.
    	owner.attendeeTarget = Integer.parseInt((String) v.getTag());
    	i.putExtra("ACTION", "email_filters");
		// The result comes back with request code 5.
		owner.startActivityForResult(i, 5);

	}
}
