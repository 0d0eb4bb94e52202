/*
 * Handles the No button of the elapsed-invitation dialog built by MeetingAcceptClickListener by
 * cancelling the dialog held in ReadMail.confirmDialog, so no response is sent.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class MeetingAcceptCancelClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeetingAcceptClickListener listener;

	MeetingAcceptCancelClickListener(MeetingAcceptClickListener meetingacceptclicklistener)
	{
		super();
		listener = meetingacceptclicklistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		listener.mail.confirmDialog.cancel();
	}
}
