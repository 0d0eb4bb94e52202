/*
 * Dialog button handler that saves the event to the server with HashUtil.key;
 * NotesCheckClickListener uses it for its warning's OK button.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.util.HashUtil;

final class EventSaveDialogListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	EventSaveDialogListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Any exception is printed and swallowed, so no error is shown from here.
			owner.saveOnServer(HashUtil.key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
