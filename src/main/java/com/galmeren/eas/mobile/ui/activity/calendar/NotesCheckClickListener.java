/*
 * Save click handler that either warns about notes before saving or saves straight away.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;

final class NotesCheckClickListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	NotesCheckClickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		// The warning shows only for a new event (originalEvent null) with non-empty notes and the
		// notes warning setting "T". Its OK button then saves through EventSaveDialogListener. A
		// null notesText or settings skips the warning and saves directly.
		if (owner.notesText != null && !owner.notesText.equals("") && owner.settings != null && 
				owner.settings.getNotesWarningFlag().equals("T") && owner.originalEvent == null) {
			new AlertDialog.Builder(owner)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Warning")
			.setMessage(R.string.notes)
			.setPositiveButton(android.R.string.ok,
					new EventSaveDialogListener(owner))
			.create().show();
		} else {
			try {
				owner.saveOnServer(HashUtil.key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
