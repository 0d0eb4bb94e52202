/*
 * Confirm handler for leaving the contact list: dismisses the dialog, sets EASSync.iMenuCounter to
 * 1 and flgMenuShown to false, clears ScheduleManager.monthSet and finishes the ContactList
 * activity.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final ContactList contactList;

	ExitConfirmListener(ContactList contactList)
	{
		super();
		this.contactList = contactList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		ScheduleManager.monthSet = false;
		EASSync.iMenuCounter = 1;
		// finish() only schedules the close, so the static resets after it still run within this
		// call.
		this.contactList.finish();
		ScheduleManager.monthSet = false;
		EASSync.flgMenuShown = false;
		if (EASSync.iMenuCounter == 3) {
			EASSync.iMenuCounter = 1;
		}
	}
}
