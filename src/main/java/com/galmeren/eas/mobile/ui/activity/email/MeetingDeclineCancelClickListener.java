/*
 * Handles the No button of the elapsed-invitation dialog built by MeetingDeclineClickListener by
 * cancelling the dialog held in ReadMail.confirmDialog, so no decline is sent.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class MeetingDeclineCancelClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeetingDeclineClickListener listener;

	MeetingDeclineCancelClickListener(MeetingDeclineClickListener meetingdeclineclicklistener)
	{
		super();
		listener = meetingdeclineclicklistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		listener.mail.confirmDialog.cancel();
	}
}
