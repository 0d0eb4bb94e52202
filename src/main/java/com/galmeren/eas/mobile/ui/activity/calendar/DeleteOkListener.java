package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.util.HashUtil;

/**
 * OK of the editor's delete dialog: deleteAction 3 cancels the meeting (cancelEvent); otherwise
 * the event is deleted on the phone, the deletion goes to the server with the next sync, and the
 * editor closes with RESULT_OK.
 */
final class DeleteOkListener implements DialogInterface.OnClickListener {
	final CalendarEventAddEdit owner;

	DeleteOkListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.deleteAction == 3) {
			owner.cancelEvent(HashUtil.key);
		} else {
			owner.deleteFromStore(HashUtil.key);
			owner.setResult(-1);
			owner.finish();
		}
	}
}
