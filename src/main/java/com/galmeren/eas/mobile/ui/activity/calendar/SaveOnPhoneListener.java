package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

import com.galmeren.eas.util.HashUtil;

/**
 * "Save on phone": stores the event (it goes to the server with the next calendar sync) and
 * closes the editor with RESULT_OK.
 */
final class SaveOnPhoneListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	SaveOnPhoneListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		try {
			owner.saveOnPhone(HashUtil.key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
