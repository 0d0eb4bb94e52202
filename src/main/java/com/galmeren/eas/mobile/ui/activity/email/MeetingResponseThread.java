/*
 * Runs the meeting reply off the UI thread and reports the result to ReadMail's mailHandler.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Sends ReadMail.responseType for the mail and posts what 119, or what 0 with the error.
 */
final class MeetingResponseThread extends Thread
{
	final ReadMail mail;

	MeetingResponseThread(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void run()
	{
		try
		{
			// The sync runner is looked up for the account before the send; its return value is
			// not used.
			SyncRunner.getInstanceForKey(mail.getApplication(), mail.account.getSettings());
			SyncRunner.sendMeetingResponse(mail.account, ReadMail.responseType, mail.mail, 1, mail.progressHandler);
			mail.mailHandler.sendEmptyMessage(119);
		}
		catch (SyncException e)
		{
			mail.sendError(0, e.getMessage());
		}
	}
}
