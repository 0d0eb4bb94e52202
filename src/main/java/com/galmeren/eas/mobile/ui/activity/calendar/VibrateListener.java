package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

/** The vibrate toggle keeps its state for the save; focus stays on it */
final class VibrateListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	VibrateListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		owner.vibrateToggle.requestFocusFromTouch();
	}
}
