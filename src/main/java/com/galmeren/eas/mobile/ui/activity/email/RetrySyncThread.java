package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Runs the account setup after provisioning was asked for, then ReadMail.fetchMoreBody again. A
 * failure is shown through what 5 of the mailHandler.
 */
final class RetrySyncThread extends Thread
{
	final ReadMail mail;

	RetrySyncThread(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void run()
	{
		try
		{
			SyncRunner.getInstanceForKey(mail.getApplication(), mail.account.getSettings());
			SyncRunner.syncSettings(mail.account, mail.progressHandler);
			mail.fetchMoreBody();
		}
		catch (SyncException e)
		{
			mail.dialogTitle = mail.getString(R.string.error_label);
			mail.dialogMessage = e.getMessage();
			mail.mailHandler.sendEmptyMessage(5);
		}
	}
}
