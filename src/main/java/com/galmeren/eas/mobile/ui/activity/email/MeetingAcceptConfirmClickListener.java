/*
 * Handles the Yes button of the elapsed-invitation dialog by repeating the accept path of
 * MeetingAcceptClickListener. It unregisters the screen receiver with errors ignored, sets
 * responseType to 1 and sends the meeting response.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class MeetingAcceptConfirmClickListener
	implements android.content.DialogInterface.OnClickListener
{
	final MeetingAcceptClickListener listener;

	MeetingAcceptConfirmClickListener(MeetingAcceptClickListener meetingacceptclicklistener)
	{
		super();
		listener = meetingacceptclicklistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		try
		{
			listener.mail.unregisterReceiver(listener.mail.screenReceiver);
		}
		catch (Exception exception) { }
		ReadMail.responseType = 1;
		listener.mail.sendMeetingResponse();
	}
}
