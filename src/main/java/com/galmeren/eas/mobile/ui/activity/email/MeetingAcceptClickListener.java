/*
 * Handles the Accept button of a mail by setting the static ReadMail.responseType to 1 and calling
 * sendMeetingResponse. For a meeting whose start time is not after inviteDeadline, this happens
 * only after the user confirms in a dialog; otherwise it happens at once.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class MeetingAcceptClickListener
	implements android.view.View.OnClickListener
{

	final ReadMail mail;

	MeetingAcceptClickListener(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void onClick(View view)
	{
		if (mail.isMeeting)
		{
			// A meeting that starts after now (meetingStartTime > inviteDeadline) is answered
			// without asking. A past one first shows a Yes/No confirmation.
			if (mail.meetingStartTime > mail.inviteDeadline)
			{
				try
				{
					// Unregistering throws when the receiver is not registered; the exception is
					// swallowed so the response still goes out.
					mail.unregisterReceiver(mail.screenReceiver);
				}
				catch (Exception exception) { }
				// Set before sending; a positive value also lets ReadMailFinishClickListener
				// finish the activity.
				ReadMail.responseType = 1;
				mail.sendMeetingResponse();
			} else
			{
				// The dialog is kept in confirmDialog so the No listener can cancel it; both
				// listeners get this object to reach mail.
				mail.confirmDialog = (new android.app.AlertDialog.Builder(mail)).setTitle("Meeting Invitation !").setMessage("The Meeting Invitation time has elapsed. Do you still wish to continue with your response?").setPositiveButton("Yes", new MeetingAcceptConfirmClickListener(this)).setNegativeButton("No", new MeetingAcceptCancelClickListener(this)).show();
			}
		} else
		{
			try
			{
				mail.unregisterReceiver(mail.screenReceiver);
			}
			catch (Exception exception1) { }
			ReadMail.responseType = 1;
			mail.sendMeetingResponse();
		}
	}
}
