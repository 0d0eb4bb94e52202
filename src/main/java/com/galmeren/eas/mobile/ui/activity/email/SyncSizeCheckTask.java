/*
 * Decides in the background whether a mail is too large to download normally, then restarts
 * background sync. checkTotalSize adds up sizes from mail.sizeReport and stops once past 0x100000
 * (1,048,576). Larger mail either fetches more body or only closes the progress screen, depending
 * on store mode, while smaller mail is downloaded. onPostExecute then starts PingService with
 * START_SYNC.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.os.AsyncTask;

import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

public final class SyncSizeCheckTask extends AsyncTask
{

	final ReadMail mail;

	public SyncSizeCheckTask(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	private Void checkTotalSize()
	{
		long attachmentSize = 0L;
		if (mail.hasSizeInfo)
		{
			// entries are separated by \u001e, the size is the second \u001d-separated field
			String ai[] = mail.sizeReport.split((char)30 + "");
			for (int i = 0; i < ai.length; i++)
			{
				try
				{
					// Entries without a second field or with a non-numeric size are skipped. For
					// example, sizes 600000 and 500000 give 1,100,000, which passes the limit.
					attachmentSize += Integer.parseInt(ai[i].split((char)29 + "")[1].trim());
					if (attachmentSize > 0x100000L)
						break;
				}
				catch (Exception exception) { }
			}

		}
		if (attachmentSize > 0x100000L)
		{
			if (mail.mailStore.getMode().equals("1"))
			{
				mail.progressHandler.sendEmptyMessage(34);
				mail.fetchMoreBody();
			} else
			{
				mail.finishActivity(9);
			}
		} else
		{
			// Sync is switched off for this account key before downloadMail runs. Without size
			// info the total stays 0 and this path is taken.
			SyncManager.syncEnabled.put(mail.accountInfo.getKey(), Boolean.valueOf(false));
			mail.downloadMail();
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		return checkTotalSize();
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Intent intent = new Intent(mail.context, com.galmeren.eas.mobile.service.PingService.class);
		intent.setAction("START_SYNC");
		intent.putExtra("EMAIL", HashUtil.key);
		mail.context.startService(intent);
	}
}
