/*
 * Handles SearchMail results by message.what. Codes 15 and 16 are relayed to the progress screen,
 * code 1 opens the result list or reports no mail, and code 0 handles errors, repeating the search
 * after a provisioning error. Other codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

final class SearchMailHandler extends Handler
{

	final SearchMail mail;

	SearchMailHandler(SearchMail searchmail)
	{
		super();
		mail = searchmail;
	}

	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			default:
				break;

			case 15:
				ProgressView.uiHandler.sendEmptyMessage(15);
				break;

			case 16:
				ProgressView.uiHandler.sendEmptyMessage(16);
				break;

			case 1:
				if (!EASSync.flgRestoring)
				{
					// A null result array means no mail. An empty but non-null array still opens
					// SearchMailList, with the query passed as SQUERY and request code 4.
					if (SearchMailList.mailItems != null)
					{
						try
						{
							mail.unregisterReceiver(mail.screenReceiver);
						}
						catch (Exception exception1) { }
						(new StringBuilder("SearchMailList.emailBean.length: ")).append(SearchMailList.mailItems.length);
						Intent intent = new Intent(com.galmeren.eas.mobile.ui.activity.email.SearchMail.activityContext, com.galmeren.eas.mobile.ui.activity.email.SearchMailList.class);
						intent.putExtra("SQUERY", com.galmeren.eas.mobile.ui.activity.email.SearchMail.subjectText);
						mail.startActivityForResult(intent, 4);
					} else
					{
						mail.showErrorDialog(mail.getString(R.string.no_mail));
						mail.subjectField.requestFocus();
					}
				}
				break;

			case 0:
				String s = message.getData().getString("errMsg");
				// For these two errors the mail is marked for sync unless a policy update is
				// pending, and the provision note is cleared for the provisioning case.
				// startSearch then runs again; any other error is shown in a dialog.
				if ("Device Provisioning required".equals(s) || "Synchronization not enabled".equals(s))
				{
					if (!PolicyHandler.policyUpdateRequired)
						SearchMail.markNeedsSync(mail);
					if (message.getData().getString("errMsg").equals("Device Provisioning required"))
						EmailFolders.account.setProvisionNote("");
					mail.startSearch();
				} else
				{
					mail.showErrorDialog(message.getData().getString("errMsg"));
				}
				break;
		}
	}
}
