package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

/** A long press on the tone button goes back to the account's default reminder tone (CAL_TONE) */
final class TonesLongClickListener implements View.OnLongClickListener {
	final CalendarEventAddEdit owner;

	TonesLongClickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.ringtonePath = "";
		return true;
	}
}
