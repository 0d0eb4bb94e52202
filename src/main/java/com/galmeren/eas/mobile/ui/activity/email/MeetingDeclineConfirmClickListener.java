/*
 * Handles the Yes button of the elapsed-invitation dialog by repeating the decline path of
 * MeetingDeclineClickListener. It unregisters the screen receiver with errors ignored, sets
 * responseType to 2 and sends the meeting response.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class MeetingDeclineConfirmClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeetingDeclineClickListener listener;

	MeetingDeclineConfirmClickListener(MeetingDeclineClickListener meetingdeclineclicklistener)
	{
		super();
		listener = meetingdeclineclicklistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		try
		{
			listener.mail.unregisterReceiver(listener.mail.screenReceiver);
		}
		catch (Exception exception) { }
		ReadMail.responseType = 2;
		listener.mail.sendMeetingResponse();
	}
}
