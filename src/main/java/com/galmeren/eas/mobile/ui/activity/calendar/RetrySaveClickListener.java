/*
 * Click handler that calls saveOnServer with HashUtil.key directly, without the notes warning that
 * NotesCheckClickListener can show.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

import com.galmeren.eas.util.HashUtil;

final class RetrySaveClickListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	RetrySaveClickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		try {
			// Exceptions are only printed.
			owner.saveOnServer(HashUtil.key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
